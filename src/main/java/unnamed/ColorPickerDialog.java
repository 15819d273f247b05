package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A few dark swatches, on which the rows' light texts stay readable; the initial color is marked
 * as the current one. Touching a swatch hands its color to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, 0xFF0D47A1, 0xFF1B5E20, 0xFFB71C1C,
			0xFF4A148C, Color.DKGRAY };

	public ColorPickerDialog(Context context, final OnColorChangedListener listener,
			int initialColor) {
		super(context);
		setTitle("Row Color");
		LinearLayout swatches = new LinearLayout(context);
		swatches.setOrientation(LinearLayout.VERTICAL);
		int height = (int) (48 * context.getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			TextView swatch = new TextView(context);
			swatch.setBackgroundColor(color);
			swatch.setTextColor(Color.WHITE);
			swatch.setGravity(Gravity.CENTER);
			if (color == initialColor) {
				swatch.setText("Current");
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onColorChanged(color);
					dismiss();
				}
			});
			swatches.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		setContentView(swatches);
	}
}
