package app.easy.report.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import app.easy.report.info.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class PhoneUtil {

	/** Returns every phone number of the device contacts with its contact's name, or null when the contacts cannot be read. */
	public List<PhoneContact> getPhone(Context context) {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		while (cursor.moveToNext()) {
			PhoneContact contact = new PhoneContact();
			contact.setName(cursor.getString(0));
			contact.setNumber(cursor.getString(1));
			list.add(contact);
		}
		cursor.close();
		return list;
	}
}
