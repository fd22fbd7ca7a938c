/*
 * Helpers for contact search: loading a contact's photo from the contacts provider, and testing
 * whether a keyword appears in the contact's name (as pinyin), phone numbers or email addresses.
 */
package com.pelnemex.airmorenew.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvovan.odbc.model.ContactModel;

import java.io.InputStream;

/**
 * 联系人搜索用：头像读取与姓名、号码、邮箱匹配
 */
public class BitmapUtils {

    public static Bitmap loadContactPhoto(Context context, String contactId) {
        try {
            // Any failure, including a non-numeric id or an unreadable photo, returns null.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed after decoding, even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // 姓名的拼音包含关键字
    public static boolean matchesName(ContactModel contact, String value) {
        if (contact.name == null || contact.name.displayName == null) {
            return false;
        }
        // The pinyin text is lowercased but value is matched as given, so the keyword must be
        // lowercase for letters to match.
        return PinyinUtils.getInstance().toPinyin(contact.name.displayName).contains(value);
    }

    // 号码或邮箱包含关键字
    public static boolean matchesFields(ContactModel contact, String value) {
        for (ContactModel.PhoneData phone : contact.phones) {
            // Spaces and hyphens are removed first, so 555-0123 matches the keyword 50123. Email
            // addresses below are lowercased before matching.
            if (phone.number != null && phone.number.replace(" ", "").replace("-", "").contains(value)) {
                return true;
            }
        }
        for (ContactModel.EmailData email : contact.emails) {
            if (email.address != null && email.address.toLowerCase().contains(value)) {
                return true;
            }
        }
        return false;
    }
}
