// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: one SQLite table of phone rows, each carrying its contact's lookup key and display name.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsStandIn extends ContentProvider {
	private static final int PHONES = 1;
	private static final int PHONE_LOOKUP = 2;
	private static final int CONTACT_BY_LOOKUP = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_BY_LOOKUP);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, "
						+ Phone.LOOKUP_KEY + " TEXT, " + Phone.DISPLAY_NAME + " TEXT, "
						+ Phone.NUMBER + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			// Returns only the lookup key column, for rows whose number equals the last path
			// segment exactly; the platform provider matches numbers loosely and returns more
			// columns.
			return db.query(true, "phones", new String[] { Phone.LOOKUP_KEY }, Phone.NUMBER + " = ?",
					new String[] { uri.getLastPathSegment() }, null, null, null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** Adds one phone row: display name, number and the lookup key of its contact. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
	}

	/** Removes the contact with this lookup key, with all its numbers. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != CONTACT_BY_LOOKUP) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.delete("phones", Phone.LOOKUP_KEY + " = ?",
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Throws on every update, where the platform provider changes rows.
		throw new UnsupportedOperationException("TestActivity updates no contact");
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, while the platform provider reports MIME types.
		return null;
	}
}
