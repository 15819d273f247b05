/*
 * Shows the device's phone contacts in a list filtered by name prefix, with an A–Z letter bar and
 * a search box that both drive the same reload, plus per-row shortcuts to text or call the number.
 * onCreate builds the letter bar, wires the listeners and does a first load with an empty prefix.
 * loadContacts queries the phone data table, rebuilds the static contacts list and sets a fresh
 * ContactAdapter on the list view. Tapping a row copies that contact's name, number and lookup key
 * into static fields, which the option dialog then reads to add, edit or delete. Row backgrounds
 * use the static listColor, read from default shared preferences and changed through a color
 * picker.
 */
package com.weltavo.contactslist.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.contacts.list.plus.phonebook.color.sim.phone.rotate.free.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ColorPickerDialog;
import unnamed.Dynamics;

/**
 * Implements TextWatcher so the search box, registered in onCreate, reloads the list on every edit
 * through afterTextChanged.
 */
public class TestActivity extends Activity implements TextWatcher {
		
	/**
	 * Default shared preferences, assigned in onCreate before the color listener can write
	 * "listColor" to it.
	 */
	SharedPreferences prefs;	
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Set to this activity in onCreate; the static adapter and the dialog callbacks use it for
	 * toasts, dialogs and deletes, so it is only usable after onCreate has run.
	 */
	public static Context context;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppAd.init(
				this,
				"YOUR_DEVELOPER_ID",
				"YOUR_APP_ID");
		StartAppAd.showSlider(this);
		setContentView(R.layout.maincl);
		
		AdView adView = (AdView) findViewById(R.id.adss);
		adView.loadAd(new AdRequest());
		letterBar = (LinearLayout) findViewById(R.id.charaList);
		
		// The field letterIndex is the loop counter, so it is 26 once the loop ends; that is why
		// the click listener reads the index back from the view's tag instead of from the field.
		for(letterIndex = 0; letterIndex<26; letterIndex++){ 
		
			letterViews[letterIndex] = new TextView(TestActivity.this); 
			
			// The chain of checks gives each view the same text as letters[letterIndex], e.g.
			// index 2 gets "C".
			if(letterIndex == 0){
				letterViews[letterIndex].setText("A");
			}
			if(letterIndex == 1){
				letterViews[letterIndex].setText("B");
			}
			if(letterIndex == 2){
				letterViews[letterIndex].setText("C");
			}
			if(letterIndex == 3){
				letterViews[letterIndex].setText("D");
			}
			if(letterIndex == 4){
				letterViews[letterIndex].setText("E");
			}
			if(letterIndex == 5){
				letterViews[letterIndex].setText("F");
			}
			if(letterIndex == 6){
				letterViews[letterIndex].setText("G");
			}
			if(letterIndex == 7){
				letterViews[letterIndex].setText("H");
			}
			if(letterIndex == 8){
				letterViews[letterIndex].setText("I");
			}
			if(letterIndex == 9){
				letterViews[letterIndex].setText("J");
			}
			if(letterIndex == 10){
				letterViews[letterIndex].setText("K");
			}
			if(letterIndex == 11){
				letterViews[letterIndex].setText("L");
			}
			if(letterIndex == 12){
				letterViews[letterIndex].setText("M");
			}
			if(letterIndex == 13){
				letterViews[letterIndex].setText("N");
			}
			if(letterIndex == 14){
				letterViews[letterIndex].setText("O");
			}
			if(letterIndex == 15){
				letterViews[letterIndex].setText("P");
			}
			if(letterIndex == 16){
				letterViews[letterIndex].setText("Q");
			}
			if(letterIndex == 17){
				letterViews[letterIndex].setText("R");
			}
			if(letterIndex == 18){
				letterViews[letterIndex].setText("S");
			}
			if(letterIndex == 19){
				letterViews[letterIndex].setText("T");
			}
			if(letterIndex == 20){
				letterViews[letterIndex].setText("U");
			}
			if(letterIndex == 21){
				letterViews[letterIndex].setText("V");
			}
			if(letterIndex == 22){
				letterViews[letterIndex].setText("W");
			}
			if(letterIndex == 23){
				letterViews[letterIndex].setText("X");
			}
			if(letterIndex == 24){
				letterViews[letterIndex].setText("Y");
			}
			if(letterIndex == 25){
				letterViews[letterIndex].setText("Z");
			}
		
			letterViews[letterIndex].setTextColor(Color.BLACK);
			//set the tag
			letterViews[letterIndex].setTag(letterIndex);
			//add to display
			LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0);
			// A zero size plus weight 1 splits the bar's length into 26 equal shares along its
			// orientation; in a vertical bar 520 px high each letter gets 20 px.
			layoutParameter.weight = 1; // one part for each letter
			letterBar.addView(letterViews[letterIndex], layoutParameter); //add to letter bar
			//set the listener
			final TestActivity activity = TestActivity.this;
			// Writing the letter into the search box also fires afterTextChanged, which loads from
			// the box's text, so the same prefix is queried again by the explicit call below.
			letterViews[letterIndex].setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View clickedView) { 
					//get the index of the clicked letter in the array
					int letterIndex = (Integer) clickedView.getTag();
					//get the string for this index
					final EditText et = (EditText) activity
							.findViewById(R.id.editText1);
					et.setText(letters[letterIndex]);
					activity.loadContacts(letters[letterIndex]);
					
				}				
			});
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(TestActivity.this);
		// Falls back to black when no color has been saved yet.
		listColor = prefs.getInt("listColor", Color.BLACK);
		
		TestActivity.context = this;
		final TestActivity activity = this;
		
		// contactList must be set before loadContacts, which installs the dynamics and the adapter
		// on it.
		this.contactList = (MyListView)findViewById(R.id.my_list);
		registerForContextMenu(contactList);
		// An empty prefix becomes the pattern "%", which matches every non-null display name.
		loadContacts("");
		searchBox = (EditText) findViewById(R.id.editText1);
		// The watcher is added after the first load, so that load does not come from a text
		// change.
		searchBox.addTextChangedListener(this);
	
		// Vibrates for 5 ms on each touch event the list receives, and returns false so scrolling
		// and item clicks still go through the list's own handling.
		contactList.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final Vibrator vibrate = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(5);
			     return false;
			}
		});	
		
		
		contactList.setOnItemClickListener(new OnItemClickListener() {			
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes the static contacts list, which is the same list handed to the
				// adapter by the latest loadContacts, so rows and entries line up.
				TestActivity.selectedNumber = TestActivity.contacts.get(position).number;
				TestActivity.selectedName = TestActivity.contacts.get(position).name;
				TestActivity.selectedLookupKey = TestActivity.contacts.get(position).lookupKey;
				// labels and icons are parallel arrays; their order fixes the dialog positions
				// tested below: 0 add, 1 edit, 2 delete.
				final int labels[] = {R.string.addcontact, R.string.editcontact, R.string.deletecontact};
				final int  icons [] = {R.drawable.addicon, R.drawable.edit, R.drawable.del};				
				
				try {					
					final Dialog menu = new Dialog(activity);
					menu.setTitle("Select Option");
					LayoutInflater inflater = (LayoutInflater) 
							activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View menuLayout = inflater.inflate(R.layout.option_dailog, null, false);
					menu.setContentView(menuLayout);
					menu.setCancelable(true);
					ArrayList<Map<String, String>> options = new ArrayList<Map<String,String>>();
					// Builds one map per option; SimpleAdapter binds the "icon" string to
					// optionIcon, where a numeric string is used as an image resource id, and
					// "text" to optionText.
					for (int cr = 0; cr < labels.length; cr++) {
						Map<String, String> option = new HashMap<String, String>();
						option.put("icon", String.valueOf(icons[cr]));
						if(cr==3){
							option.put(
									"text", 
									activity.getResources().getString(labels[cr])+TestActivity.selectedNumber);
						}else{
							option.put(
									"text", 
									activity.getResources().getString(labels[cr]));
						}
						
						options.add(option);
					}
					
					final ListView lvOptions = (ListView) menu
							.findViewById(R.id.lvOptions);
					String from[] = { "icon", "text" };
					int to[] = { R.id.optionIcon, R.id.optionText };
					
					SimpleAdapter adapter = new SimpleAdapter(
							activity, 
							options, 
							R.layout.option_dailog_row, 
							from, 
							to);
					lvOptions.setAdapter(adapter);
					menu.show();
					
					lvOptions.setOnItemClickListener(new OnItemClickListener() {												
						@SuppressLint("NewApi")
						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view,
								int position,
								long id) {
							if(position == 0){								
								// Opens the system insert form with blank name and phone fields.
								Intent addContactIntent = new Intent(Intents.Insert.ACTION); 
								addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);  
								addContactIntent.putExtra(Intents.Insert.NAME, ""); 
								addContactIntent.putExtra(Intents.Insert.PHONE, ""); 
								activity.startActivityForResult(addContactIntent, 2);
							} 		
							
							if(position == 1){								
								// Opens the edit form of the selected row's contact.
								Intent editContactIntent = new Intent(Intent.ACTION_EDIT);
								// The lookup key from the tapped row identifies the contact to
								// edit.
								editContactIntent.setDataAndType(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
										TestActivity.selectedLookupKey), Contacts.CONTENT_ITEM_TYPE);
								activity.startActivityForResult(editContactIntent, 2);
							} 
							
							if(position == 2){
								// Asks for confirmation; Yes deletes by phone number, then reloads
								// with the search box's current text so the active filter is kept.
								AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.context);
					    		builder.setMessage("This Contact will be Deleted");
					    		builder.setCancelable(true);
					    		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					    		@Override
					    		public void onClick(DialogInterface dialog, int id) {
					    			// Deletes every contact that the phone lookup matches for this
					    			// number, which can be more than the tapped one.
					    			TestActivity.deleteContact(TestActivity.context, TestActivity.selectedNumber);
					    			activity.loadContacts(activity.searchBox.getText().toString());
					    			Toast.makeText(TestActivity.context, "Contact Deleted", Toast.LENGTH_LONG).show();
					    			dialog.cancel();
					    		}
					    		});
					    		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					    		@Override
					    		public void onClick(DialogInterface dialog, int id) {
					    			dialog.cancel();
					    		}
					    		});
					    		
					    		builder.create().show();
							}
							
							if(position==3){
								activity.onBackPressed();								
							}
						}
					});
				} catch (IndexOutOfBoundsException e) {
				}		
			}
		});
		
		ImageView btnSettings = (ImageView) findViewById(R.id.imageView1);		
		// Opens a color picker that starts at the current listColor; a new color is stored in the
		// static field, the list reloads with an empty prefix, dropping any search filter, and the
		// choice is committed to preferences.
		btnSettings.setOnClickListener(new OnClickListener() {			
		@Override
		public void onClick(View v) {
			ColorPickerDialog dialog = new ColorPickerDialog(TestActivity.context, 
					new ColorPickerDialog.OnColorChangedListener() {

						@Override
						public void onColorChanged(int color) {
							listColor = color;							
							activity.loadContacts("");							
							SharedPreferences.Editor editor = activity.prefs.edit();
							editor.putInt("listColor", color);
							editor.commit();
						}
					}, listColor);
			dialog.show();
		}
		});
	}

	/**
	 * These lifecycle hooks forward each event to the ad object after or before the default
	 * handling.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  startAppAd.onResume();
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  startAppAd.onPause();
	}

	@Override
	public void onBackPressed() {
	  // The ad object sees the back press first, then the default behavior finishes the activity.
	  startAppAd.onBackPressed();
	  super.onBackPressed();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 0, 0, "Fling");
		menu.add(Menu.NONE, 1, 1, "Elasticity");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean response = true;
		// Each item flips the list's current setting; any other id returns false so the default
		// handling can process it.
		switch (item.getItemId()) {
		case 0:
			contactList.setFlingEnabled(!contactList.isFlingEnabled());
			break;

		case 1:
			contactList.setElasticityEnabled(!contactList.isElasticityEnabled());
			break;

		default:
			response = false;
		}
		return response;
	}

	/**
	 * Written when a row is tapped and read by the option dialog's actions, so they always refer
	 * to the last tapped row.
	 */
	public static String selectedNumber;
	public static String selectedName;
	public static String selectedLookupKey;
	/**
	 * Static so the static ContactAdapter can read it while binding rows.
	 */
	static int listColor;
	private MyListView contactList;
	private EditText searchBox;
	/**
	 * One entry per phone number row, so a person with two numbers appears twice.
	 */
	final static class Contact {
		String name;
		String number;
		String lookupKey;

		public Contact(String name, String number, String lookupKey) {
			this.name = name;
			this.number = number;
			this.lookupKey = lookupKey;
		}

	}

	/**
	 * Replaced wholesale by each loadContacts; the adapter and the row click handlers index into
	 * it by position.
	 */
	public static ArrayList<Contact> contacts;

	/**
	 * Passes 0 as the layout resource because getView inflates list_item itself.
	 */
	final static class ContactAdapter extends ArrayAdapter<Contact> {
		private final Drawable contactPhoto;
		private Context context;

		public ContactAdapter(Context context, ArrayList<Contact> data) {
			super(context, 0, data);

			this.context = context;
			Resources res = context.getResources();
			// One drawable is loaded here and shared by every row.
			this.contactPhoto = res.getDrawable(R.drawable.contact_image);

		}

		@SuppressLint("CutPasteId")	
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			try {
				// Reuses a recycled row when one is given, otherwise inflates a new one.
				if (row == null) {
		            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
		        }
				
				RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.layout_row);
				rl.setBackgroundColor(listColor);  
				TextView nameView = (TextView) row.findViewById(R.id.contact_name);
				nameView.setText(getItem(position).name);
				TextView numberView = (TextView) row
						.findViewById(R.id.contact_number);
				numberView.setText(getItem(position).number);
				ImageView imageView = (ImageView) row
						.findViewById(R.id.contact_photo);
				imageView.setImageDrawable(contactPhoto);
				ImageView smsView = (ImageView) row.findViewById(R.id.msgs);
				
			
				// Listeners are set on every bind so a recycled row acts on its current position,
				// not the one it was first built for.
				smsView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("smsto:" + contacts.get(position).number);
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
						context.startActivity(smsIntent);
					}
				});
				
			
				// Looks up the same photo view as above, so the photo doubles as the call button;
				// ACTION_CALL places the call directly rather than opening the dialer.
				ImageView callView = (ImageView) row.findViewById(R.id.contact_photo);
				callView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {		
						Toast.makeText(TestActivity.context, "Calling...", Toast.LENGTH_LONG).show();
						String number = "tel:" + contacts.get(position).number;
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse(number));
						context.startActivity(callIntent);
					}
				});
			} catch (IndexOutOfBoundsException e) {
			}
			catch (RuntimeException r)
			    {
			    }
			// If binding throws a runtime exception, the row is still returned with whatever was
			// set before the failure.
			return row;
		}
	}

	/**
	 * Each update pulls velocity toward the limit by restitution times the distance, moves
	 * position by velocity per second scaled to elapsedMillis, then damps velocity by friction.
	 */
	final class MotionDynamics extends Dynamics {
		private float friction = 0.9f;
		private float restitution = 0.6f;

		public MotionDynamics(float frictionFactor, float restitutionFactor) {
		}

		@Override
		protected final void onUpdate(int elapsedMillis) {
			// Example: velocity 1000, distance to limit -50, elapsed 16 ms: velocity becomes 1000
			// - 30 = 970, position moves by 16 * 970 / 1000 = 15.52, then velocity drops to 873.
			this.velocity += getDistanceToLimit() * this.restitution;
			this.position += elapsedMillis * this.velocity / 1000.0F;
			this.velocity *= this.friction;
		}
	}
	
	@SuppressLint("NewApi")
	final void loadContacts(String letter) {
		try {
			// A new list is created before the query, so if an IndexOutOfBoundsException is caught
			// the static list may be empty or partial while the old adapter stays on screen.
			contacts = new ArrayList<Contact>();
			
			String selection = 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +
					" LIKE ?";
			
			final Cursor cursor = this.getContentResolver().query(
					Phone.CONTENT_URI,
					null,
					selection,
					new String[] { letter + "%" },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +
					" ASC");

			// Each cursor row is one phone number, with its contact's name and lookup key.
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String number = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contacts.add(new Contact(name, number,
						cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY))));
			}
			// The cursor can be closed here because every value has already been copied into
			// Contact objects.
			cursor.close();
			// A new dynamics object and a new adapter are installed on every load.
			contactList.setDynamics(new MotionDynamics(0.9f, 0.6f));

			final ContactAdapter adapter = new ContactAdapter(this, contacts);
			contactList.setAdapter(adapter);
		} catch (IndexOutOfBoundsException e) {
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the box itself instead of s; both hold the same text here.
		this.loadContacts(searchBox.getText().toString());

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Looks up contacts by the encoded phone number and deletes each match through its lookup URI;
	 * exceptions are printed and the method returns false on every path.
	 */
	public static boolean deleteContact(Context ctx, String phone) {
	    Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
	    try (Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null)) {
	        if (cur.moveToFirst()) {
	            do {
	                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
	                Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
	                ctx.getContentResolver().delete(uri, null, null);
	            } while (cur.moveToNext());
	        }

	    } catch (Exception e) {
	        System.out.println(e.getStackTrace());
	    }
	    return false;
	}
	
	/**
	 * Holds the letter shown for each index; the tag of each letter view is an index into this
	 * array.
	 */
	private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};	
	/** Index of letter being loaded*/
	private int letterIndex;
	/** Letter bar holder */
	private LinearLayout letterBar;
	/** View for letter bar items*/
	private TextView letterViews[] = new TextView[26];
}
