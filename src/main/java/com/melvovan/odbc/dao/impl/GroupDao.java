/*
 * Maps rows of the contacts provider's groups table to AccountInfo objects and writes them back.
 * All queries run against ContactsContract.Groups.CONTENT_URI, which the constructor registers
 * with BaseDao. Single-row update and delete build the row URI from AccountInfo.id. fromCursor and
 * toContentValues are the two conversions that BaseDao's generic query and write helpers call.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelnemex.common.StringUtils;

import com.melvovan.odbc.model.AccountInfo;

import java.util.List;

public class GroupDao extends BaseDao<AccountInfo> {
    private static final Uri groupsUri = ContactsContract.Groups.CONTENT_URI;

    public GroupDao(Context context) {
        super(context);
        setContentUri(groupsUri);
    }

    @Override
    public AccountInfo fromCursor(Cursor cursor) {
        AccountInfo model = new AccountInfo();
        // Columns are found by name with getColumnIndex, so the cursor must include _ID, TITLE,
        // ACCOUNT_TYPE and ACCOUNT_NAME.
        model.id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
        model.title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
        model.accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
        model.accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
        return model;
    }

    public int delete2(AccountInfo model) {
        // The row is addressed by appending the id to the groups URI (for id 5, ".../groups/5"),
        // so no selection is needed; the returned int is the number of rows the resolver deleted.
        Uri uri = ContentUris.withAppendedId(groupsUri, model.id);
        ContentResolver cr = context.getContentResolver();
        return cr.delete(uri, null, null);
    }

    public AccountInfo getByUri(Uri uri) {
        Cursor cursor = query2(uri, null, null, null, null);
        return readFirst(cursor);
    }

    @Override
    public List<AccountInfo> queryAllSorted(String sortBy) {
        // Restricts the result to rows whose DELETED flag is 0, leaving out groups only marked for
        // deletion.
        String selection = ContactsContract.Groups.DELETED + " = 0 ";
        return queryList(null, selection, null, sortBy);
    }

    @Override
    public ContentValues toContentValues(AccountInfo model) {
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Groups.TITLE, model.title);
        // Empty account type or name is left out of the values rather than written as an empty
        // string.
        if (!StringUtils.isEmpty(model.accountType)) {
            cv.put(ContactsContract.Groups.ACCOUNT_TYPE, model.accountType);
        }
        if (!StringUtils.isEmpty(model.accountName)) {
            cv.put(ContactsContract.Groups.ACCOUNT_NAME, model.accountName);
        }
        // Every insert or update through these values sets the group visible, whatever the model
        // holds.
        cv.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        return cv;
    }


    public int update2(AccountInfo model) {
        Uri uri = ContentUris.withAppendedId(groupsUri, model.id);
        ContentResolver cr = context.getContentResolver();
        // Reuses toContentValues, so an update also forces GROUP_VISIBLE to 1 and skips empty
        // account fields.
        return cr.update(uri, toContentValues(model), null, null);
    }
}
