package unnamed;

/**
 * Position and velocity of a scrolling list along one axis. A subclass moves them in onUpdate;
 * getDistanceToLimit tells how far the position lies past the limits, so that a subclass can pull
 * it back.
 */
public abstract class Dynamics {
	protected float position;
	protected float velocity;
	private float minPosition = -Float.MAX_VALUE;
	private float maxPosition = Float.MAX_VALUE;
	private long lastTime;

	public Dynamics() {
	}

	/** Starts from this position and velocity (units per second) at this time (ms). */
	public void setState(float position, float velocity, long now) {
		this.position = position;
		this.velocity = velocity;
		this.lastTime = now;
	}

	public void setLimits(float minPosition, float maxPosition) {
		this.minPosition = minPosition;
		this.maxPosition = maxPosition;
	}

	public float getPosition() {
		return position;
	}

	/** The limit minus the position when the position is past a limit, 0 between the limits. */
	protected float getDistanceToLimit() {
		if (position > maxPosition) {
			return maxPosition - position;
		}
		if (position < minPosition) {
			return minPosition - position;
		}
		return 0;
	}

	/** Moves the state on to this time (ms). */
	public void update(long now) {
		onUpdate((int) (now - lastTime));
		lastTime = now;
	}

	public boolean isAtRest(float velocityTolerance, float positionTolerance) {
		return Math.abs(velocity) < velocityTolerance
				&& Math.abs(getDistanceToLimit()) < positionTolerance;
	}

	protected abstract void onUpdate(int elapsedMillis);
}
