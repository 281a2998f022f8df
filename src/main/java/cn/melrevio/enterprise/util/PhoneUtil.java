/*
 * Collects phone numbers into PhoneContact objects from two sources, first the contacts provider's
 * phone rows and then the SIM provider, appending both to one list in that order. Numbers are not
 * deduplicated, so a contact stored on both the phone and the SIM appears twice. If any step
 * throws, the user sees a toast and the method returns null instead of a partial list.
 */
package cn.melrevio.enterprise.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import cn.melrevio.enerprise.model.PhoneContact;
import cn.melrevio.enterprise.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneUtil {

    /**
     * PHONES_DISPLAY_NAME_INDEX and PHONES_NUMBER_INDEX are positions in this array, so reordering
     * its entries breaks both reads.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            "display_name", "data1", "photo_id", "contact_id"};

    /**联系人显示名称**/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /**电话号码**/
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * This field is overwritten on every getPhone call and is used by the catch block to show the
     * toast.
     */
    Context mContext = null;

    public List<PhoneContact> getPhone(Context context) {
        List<PhoneContact> mContacts = new ArrayList<PhoneContact>();
        mContext = context;
        try {
            //得到手机联系人数据
            {
                ContentResolver resolver = mContext.getContentResolver();
                // With no selection or sort order, every phone row is returned in the provider's
                // own order.
                Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        PhoneContact mContact = new PhoneContact();
                        // Rows whose number is null or empty are skipped, e.g. a name saved with
                        // no number.
                        if (TextUtils.isEmpty(phoneCursor.getString(PHONES_NUMBER_INDEX)))
                            continue;
                        mContact.setNumber(phoneCursor.getString(PHONES_NUMBER_INDEX));
                        mContact.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
                        mContacts.add(mContact);
                    }
                    phoneCursor.close();
                }
            }
        // 得到手机SIM卡联系人信息
        {
            // The SIM query uses the same projection, so its rows are read through the same two
            // column indexes.
            Uri uri = Uri.parse("content://icc/adn");
            ContentResolver resolver = mContext.getContentResolver();
            Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
            // A null cursor from this source is skipped, and the list keeps only the first
            // source's rows.
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    PhoneContact mContact = new PhoneContact();
                    if (TextUtils.isEmpty(phoneCursor.getString(PHONES_NUMBER_INDEX)))
                        continue;
                    mContact.setNumber(phoneCursor.getString(PHONES_NUMBER_INDEX));
                    mContact.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
                    mContacts.add(mContact);
                }
                phoneCursor.close();
            }
        }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.phoneUtil), Toast.LENGTH_SHORT).show();
            // Entries already collected from the first source are discarded, so callers must
            // handle a null return.
            mContacts = null;
        }
        return mContacts;
    }

    private void getPhoneContacts() {}

    private void getSIMContacts() {
    }
}
