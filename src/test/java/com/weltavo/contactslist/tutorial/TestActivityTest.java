/*
 * Robolectric tests drive TestActivity against the ContactsStandIn provider, registered under the
 * contacts authority and filled with the same 25 phone rows before each test. Each test calls
 * start() for a fresh, set-up activity and its MyListView. Helpers then read rows from the adapter
 * or the visible children, open the row menu, or replay a finger drag. Most tests run idle() after
 * a click or drag so that posted work, such as dialog results and fling frames, has happened
 * before the asserts.
 */
package com.weltavo.contactslist.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.contacts.list.plus.phonebook.color.sim.phone.rotate.free.R;
import com.google.ads.AdView;

import contacts.ContactsStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private ContactsStandIn provider;
	private TestActivity activity;
	private MyListView list;

	@Before
	public void fillContacts() {
		// setupContentProvider creates the provider and registers it for this authority, so the
		// activity's queries and deletes on contacts URIs reach its table.
		provider = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		// The rows are inserted out of order, so the sorted list proves the activity sorts. Bob
		// has two numbers under one lookup key, and Bea has her own key but shares 555-0102 with
		// Bob.
		add("carl", "Carl", "555-0103");
		add("bob", "Bob", "555-0102");
		add("bob", "Bob", "555-0199");
		add("bea", "Bea", "555-0102");
		add("anna", "Anna", "555-0101");
		// Starting at 10 keeps the suffix two digits wide: i = 10 gives "Zoe 10" with 555-0210.
		// The twenty extra rows make the list taller than the screen, so it can scroll.
		for (int i = 10; i < 30; i++) {
			add("zoe" + i, "Zoe " + i, "555-02" + i);
		}
	}

	private void add(String lookupKey, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.LOOKUP_KEY, lookupKey);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		provider.insert(Phone.CONTENT_URI, values);
	}

	private void start() {
		// setup() takes the activity through create, start and resume and makes it visible; a
		// second call in one test replaces both activity and list.
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		list = activity.findViewById(R.id.my_list);
	}

	/**
	 * Reads the adapter's items rather than the views, so rows scrolled off screen count too;
	 * every item must be a TestActivity.Contact.
	 */
	private List<String> shownRows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TestActivity.Contact contact = (TestActivity.Contact) list.getAdapter().getItem(i);
			rows.add(contact.name + " " + contact.number);
		}
		return rows;
	}

	/**
	 * The list's children are only the visible rows, so an adapter position minus the first
	 * visible position gives the child index; an off-screen position gives null.
	 */
	private View row(int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startListsEveryPhoneRowSortedByName() {
		start();
		assertTrue(activity.findViewById(R.id.adss) instanceof AdView);
		assertTrue(activity.findViewById(R.id.editText1) instanceof EditText);
		assertTrue(activity.findViewById(R.id.imageView1) instanceof ImageView);
		LinearLayout letterBar = activity.findViewById(R.id.charaList);
		// One child per letter, A at 0 to Z at 25.
		assertEquals(26, letterBar.getChildCount());
		assertEquals("Z", ((TextView) letterBar.getChildAt(25)).getText().toString());
		// All 25 rows show, so rows that share a number or a contact are not merged.
		assertEquals(25, list.getAdapter().getCount());
		// With 25 rows sorted by name, index 2 is Bob 555-0102, which row(2) below reads.
		assertEquals(List.of("Anna 555-0101", "Bea 555-0102", "Bob 555-0102", "Bob 555-0199",
				"Carl 555-0103", "Zoe 10 555-0210"), shownRows().subList(0, 6));
		View row = row(2);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("555-0102",
				((TextView) row.findViewById(R.id.contact_number)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.contact_photo)).getDrawable() != null);
		assertTrue(row.findViewById(R.id.msgs).hasOnClickListeners());
		// With no colour saved yet, rows are painted opaque black.
		assertEquals(0xFF000000, ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void searchListsNamesStartingWithTextInAnyCase() {
		start();
		EditText search = activity.findViewById(R.id.editText1);
		// The lower-case "b" still matches Bea and Bob, so matching ignores case; emptying the box
		// brings back all 25 rows.
		search.setText("b");
		assertEquals(List.of("Bea 555-0102", "Bob 555-0102", "Bob 555-0199"), shownRows());
		search.setText("");
		assertEquals(25, shownRows().size());
	}

	@Test
	public void letterTapFillsSearchBoxAndFilters() {
		start();
		LinearLayout letterBar = activity.findViewById(R.id.charaList);
		// Child 2 is "C", counting A as 0.
		letterBar.getChildAt(2).performClick();
		assertEquals("C", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		assertEquals(List.of("Carl 555-0103"), shownRows());
	}

	private ListView openRowMenu(int position) {
		// Position and id are both passed as the position.
		list.performItemClick(row(position), position, position);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals("Select Option", shadowOf(menu).getTitle().toString());
		idle();
		return menu.findViewById(R.id.lvOptions);
	}

	private void choose(ListView options, int position) {
		options.performItemClick(options.getChildAt(position), position, position);
	}

	@Test
	public void rowMenuAddsThroughInsertAndEditsTheTappedContact() {
		start();
		// Row 2 is Bob 555-0102.
		ListView options = openRowMenu(2);
		assertEquals(3, options.getChildCount());
		String[] labels = { "Add", "Edit", "Delete" };
		for (int i = 0; i < 3; i++) {
			View option = options.getChildAt(i);
			assertEquals(labels[i], ((TextView) option.findViewById(R.id.optionText)).getText());
			assertTrue(((ImageView) option.findViewById(R.id.optionIcon)).getDrawable() != null);
		}
		choose(options, 0);
		// getNextStartedActivity removes the intent it returns, so the next call gives the intent
		// started by Edit.
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intents.Insert.ACTION, add.getAction());
		assertEquals("", add.getStringExtra(Intents.Insert.NAME));
		assertEquals("", add.getStringExtra(Intents.Insert.PHONE));
		choose(options, 1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// Bob's own contact, not Bea's, who shares the number.
		assertEquals(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "bob"), edit.getData());
		assertEquals(Contacts.CONTENT_ITEM_TYPE, edit.getType());
	}

	/**
	 * Counts rows in the provider itself, apart from the list; try-with-resources closes the
	 * cursor.
	 */
	private int countRows() {
		try (Cursor c = activity.getContentResolver().query(Phone.CONTENT_URI, null, null, null,
				null)) {
			return c.getCount();
		}
	}

	@Test
	public void deleteRemovesEveryContactWithTheNumberOnlyOnYes() {
		start();
		// Option 2 is Delete; answering No must leave all 25 rows.
		choose(openRowMenu(2), 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This Contact will be Deleted",
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(25, countRows());

		choose(openRowMenu(2), 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle();
		// Bea shares Bob's number; Bob's other number goes with him.
		assertEquals(22, countRows());
		assertEquals("Contact Deleted", ShadowToast.getTextOfLatestToast());
		// The list is refreshed too: after Anna now comes Carl.
		assertEquals(List.of("Anna 555-0101", "Carl 555-0103"), shownRows().subList(0, 2));
		assertEquals(22, shownRows().size());
	}

	@Test
	public void smsButtonTextsTheRowsNumber() {
		start();
		// Row 1 is Bea, so the number is hers.
		row(1).findViewById(R.id.msgs).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0102", sms.getDataString());
	}

	@Test
	public void photoTapCallsTheRowsNumber() {
		start();
		// Row 3 is Bob's second number, 555-0199.
		row(3).findViewById(R.id.contact_photo).performClick();
		assertEquals("Calling...", ShadowToast.getTextOfLatestToast());
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());
	}

	@Test
	public void pickedColourPaintsEveryRowAndStaysForNextStart() {
		start();
		activity.findViewById(R.id.imageView1).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		// The content frame's first child is the swatch layout the dialog set as its content view.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0);
		// Swatch 1 is the second colour of the picker's list; the next line checks it is not
		// black, so a change can be seen.
		View swatch = swatches.getChildAt(1);
		int picked = ((ColorDrawable) swatch.getBackground()).getColor();
		assertNotEquals(0xFF000000, picked);
		swatch.performClick();
		assertFalse(picker.isShowing());
		idle();
		// Without this check the loop below could pass with no rows at all.
		assertTrue(list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(picked, ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
		}
		// The colour is saved under "listColor" in the default preferences, and the next start
		// reads it back.
		assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("listColor", 0));
		start();
		assertEquals(picked, ((ColorDrawable) row(0).getBackground()).getColor());
	}

	/** Drags the finger over the list from one height to another in 50 ms. */
	private void drag(int fromY, int toY) {
		// Sends DOWN, five MOVEs 10 ms apart and UP at 50 ms, each MOVE a fifth of the way.
		// drag(250, 50) visits y = 250, 210, 170, 130, 90, 50: 200 px in 50 ms, far past the touch
		// slop, so MyListView ends it as a drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private void tapMenuItem(int id) {
		// The PopupMenu only supplies an empty Menu for the activity to fill. Id 0 is followed by
		// a check that fling is off, id 1 by a check that elasticity is off.
		Menu menu = new PopupMenu(activity, list).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
	}

	private int scrolledAfterFlingUp() {
		drag(250, 50);
		idle();
		View first = list.getChildAt(0);
		// This assumes equal row heights. With first visible position 3, rows 100 px high, a 1 px
		// divider and a first top of -20, it gives 3 * 101 + 20 = 323.
		return list.getFirstVisiblePosition() * (first.getHeight() + list.getDividerHeight())
				- first.getTop();
	}

	@Test
	public void flingGoesOnScrollingOnlyWhenOn() {
		start();
		// A finger moving up gives a negative tracked velocity, which MyListView negates into a
		// positive dynamics velocity, so the list keeps scrolling down its rows after UP.
		int withFling = scrolledAfterFlingUp();
		start();
		tapMenuItem(0);
		assertFalse(list.isFlingEnabled());
		// Without fling the list moves about as far as the drag itself, so the fling has to add
		// more than 100 px.
		assertTrue(withFling > scrolledAfterFlingUp() + 100);
	}

	/** Flings the list at its top down into the top; gives the farthest it went past the top. */
	private int overshootOfFlingIntoTop() {
		// MyListView draws a pull past the top as a negative scrollY, so the largest -y seen is
		// the deepest overshoot.
		final int[] farthest = { 0 };
		list.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
				farthest[0] = Math.max(farthest[0], -y);
			}
		});
		drag(50, 250);
		idle();
		// Whether elastic or not, the fling must end with the list exactly at its top.
		assertEquals(0, list.getScrollY());
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, list.getChildAt(0).getTop());
		return farthest[0];
	}

	@Test
	public void elasticFlingComesBackToTheEndOnlyWhenOn() {
		start();
		assertTrue(overshootOfFlingIntoTop() > 50);
		tapMenuItem(1);
		assertFalse(list.isElasticityEnabled());
		// With elasticity off, step stops at the end instead of calling scrollBy, so scrollY never
		// goes below 0.
		assertEquals(0, overshootOfFlingIntoTop());
	}

	@Test
	public void motionDynamicsWorkedStep() {
		start();
		// MotionDynamics is an inner class, so it needs the started activity as its outer
		// instance.
		TestActivity.MotionDynamics dynamics = activity.new MotionDynamics(0.9f, 0.6f);
		dynamics.setLimits(100, 200);
		dynamics.setState(0, 0, 0);
		// This starts at rest 100 below the min limit. Dynamics.update passes the 16 ms since
		// setState, so 16 ms move it 0.96 toward the limit.
		dynamics.update(16);
		assertEquals(0.96f, dynamics.getPosition(), 1e-4);
		dynamics.setLimits(-1000, 1000);
		// lastTime is now 16, so this update is 1000 ms long, and with the limits out of reach it
		// adds 54.
		dynamics.update(1016);
		assertEquals(0.96f + 54, dynamics.getPosition(), 1e-3);
		// Past the max the pull points back down.
		dynamics.setLimits(-1000, 0);
		dynamics.setState(100, 0, 0);
		dynamics.update(16);
		// From 100 above a max of 0, the same 16 ms move the position 0.96 back down, the mirror
		// of the first step.
		assertEquals(100 - 0.96f, dynamics.getPosition(), 1e-4);
	}

	@Test
	public void touchOnListVibrates() {
		start();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A single DOWN on the list is enough to run the vibrator for 5 ms.
		assertEquals(5, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void lifecycleReachesStartAppAndBackCloses() {
		// StartAppAd as built here logs every call under its tag. The log thus shows init and
		// showSlider, onResume from setup, onPause and onResume from the explicit pause and
		// resume, and onBackPressed.
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class)
				.setup().pause().resume();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd")) {
			calls.add(item.msg);
		}
		assertEquals(List.of("init", "showSlider", "onResume", "onPause", "onResume",
				"onBackPressed"), calls);
	}
}
