/*
 * Reads the contacts provider through the context's content resolver. One method maps a phone
 * number to a display name; the other copies every phone data row into a ContactData string map
 * keyed by column name.
 */
package com.ralvafen.droidtools.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

public class EKContactUtils {
	public static class ContactData {
		private HashMap<String, String> data = new HashMap<String, String>();

		public String get(String key) { return this.data.get(key); }
		public void set(String key, String val) { this.data.put(key, val); }
	}

	public static String findContactNameByNumber(Context ctx, String phoneNumber) {
		ContentResolver resolver = ctx.getContentResolver();
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		String[] phoneNoProjections = new String[] {
			ContactsContract.PhoneLookup._ID,
			ContactsContract.PhoneLookup.DISPLAY_NAME
		};

		Cursor cursor = resolver.query(lookupUri, phoneNoProjections, null, null, null);
		try {
			// Projection index 1 is DISPLAY_NAME, and only the first matching row is used; no
			// match gives null.
			return cursor.moveToFirst()
				? cursor.getString(1)
				: null;
		}
		finally {
			if(cursor != null) cursor.close();
		}
	}

	public static ArrayList<ContactData> getContactsList(Context ctx) {
		ArrayList<ContactData> data = new ArrayList<ContactData>();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		ContactData currentData;
		// Each row is one phone entry, so a contact with two numbers yields two ContactData
		// objects, and every column's value is read with getString.
		while (phones.moveToNext()) {
			currentData = new ContactData();

			for(int i = 0; i < phones.getColumnCount(); i++)
				currentData.set(phones.getColumnName(i), phones.getString(i));

			data.add(currentData);
		}

		phones.close();

		return data;
	}
}
