/*
 * Maps contacts to and from the Android contacts provider, where each contact is one raw contact
 * row plus many data rows keyed by raw_contact_id and mimetype. Writes go through toDataValues,
 * which turns each typed detail into one data row, so single inserts, per-item updates and bulk
 * inserts share one column mapping. Reads fetch raw contact rows sorted by sort_key, then fetch
 * their data rows with an IN clause, and cursorToList regroups those rows per raw contact through
 * readDataRow, which must keep the same column slots as toDataValues. The context and contentUri
 * come from BaseDao, and the constructor points contentUri at the data table.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvovan.odbc.model.ContactModel;
import com.melvovan.odbc.model.ContactModel.AddressData;
import com.melvovan.odbc.model.ContactModel.ContactDataBase;
import com.melvovan.odbc.model.ContactModel.ContactSummary;
import com.melvovan.odbc.model.ContactModel.EmailData;
import com.melvovan.odbc.model.ContactModel.EventData;
import com.melvovan.odbc.model.ContactModel.ImData;
import com.melvovan.odbc.model.ContactModel.NameData;
import com.melvovan.odbc.model.ContactModel.NicknameData;
import com.melvovan.odbc.model.ContactModel.OrganizationData;
import com.melvovan.odbc.model.ContactModel.PhoneData;
import com.melvovan.odbc.model.ContactModel.PhotoData;
import com.melvovan.odbc.model.ContactModel.RelationData;
import com.melvovan.odbc.model.ContactModel.WebsiteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core2.common.util.PhoneUtils;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.storage.MediaUtil;

/**
 * The generic type is ContactModel, but most methods work on ContactDataBase items, one per data
 * row; the two whole-row hooks inherited from BaseDao return null.
 */
public class ContactDao extends BaseDao<ContactModel> {

    private static final Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI; 		// 原始联系人表地址
    private static final Uri dataUri = ContactsContract.Data.CONTENT_URI; 					// 数据表地址

    /**
     * Projection for raw contact queries; readRawContacts and readRawContactsRange look up each of
     * these five columns by name, so removing one makes getColumnIndex return -1 there.
     */
    public static final String[] rawContactColumns = {
            "_id", "contact_id", "display_name",
            "account_name", "account_type"
    };

    /**
     * Projection for data rows; data1 to data15 are all listed because different mimetypes use
     * different slots, for example photo bytes in data15 and address country in data10.
     */
    public static final String[] dataColumns = {
            "_id", "raw_contact_id", "mimetype",
            "data1", "data2", "data3", "data4",
            "data5", "data6", "data7", "data8",
            "data9", "data10", "data11", "data12",
            "data13", "data14", "data15"
    };

    public ContactDao(Context _context) {
        super(_context);
        // insertItem, updateItem, deleteItem and bulkInsertValues therefore write data rows, while
        // raw contact rows are always addressed through rawContactsUri.
        setContentUri(dataUri);
    }


    /**
     * Appends one data row for item, tagged with the owning raw contact id; null items and items
     * whose mimetype toDataValues does not handle add nothing to the list.
     */
    private void addItemValues(List<ContentValues> valueList, String rawContactID, ContactDataBase item) {
        if (item != null) {
            ContentValues contentValues = this.toDataValues(item);
            if (contentValues != null) {
                contentValues.put("raw_contact_id", rawContactID);
                valueList.add(contentValues);
            }
        }
    }

    /**
     * Flattens every detail of one contact into data rows for a later bulk insert; name, nickname
     * and photo may be null, but the list fields are iterated directly and must be non-null.
     */
    private void collectContactValues(List<ContentValues> valueList, String rawContactID, ContactModel item) {
        addItemValues(valueList, rawContactID, item.name);
        addItemValues(valueList, rawContactID, item.nickname);
        addItemValues(valueList, rawContactID, item.photo);
        for (ContactDataBase c : item.phones) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.emails) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.ims) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.addresses) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.organizations) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.groups) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.notes) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.websites) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.events) addItemValues(valueList, rawContactID, c);
        for (ContactDataBase c : item.relations) addItemValues(valueList, rawContactID, c);
    }

    /**
     * Returns null because a contact spans many rows; writing goes through toDataValues, one
     * detail at a time.
     */
    @Override
    @Deprecated
    public ContentValues toContentValues(ContactModel item) {
        return null;
    }

    /**
     * Builds the data-row values for one detail from its mimetype, with the main value in data1
     * and, for most kinds, type in data2 and label in data3. Returns null for a null item or an
     * unhandled mimetype, which every caller treats as nothing to write. Each branch casts to the
     * subclass matching the mimetype, so an item whose mimeType does not match its class throws
     * ClassCastException.
     */
    public ContentValues toDataValues(ContactDataBase item) {
        if (item == null) return null;
        ContentValues contentValues = new ContentValues();
        String mime = item.mimeType;
        contentValues.put("mimetype", mime);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            NameData data = (NameData) item;
            contentValues.put("data2", data.givenName);
            contentValues.put("data5", data.middleName);
            contentValues.put("data3", data.familyName);
            contentValues.put("data1", data.displayName);//display
        } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
            NicknameData data = (NicknameData) item;
            contentValues.put("data1", data.nickname);
        } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            PhotoData data = (PhotoData) item;
            contentValues.put("data15", data.photo);
        } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            PhoneData data = (PhoneData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.number);
        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
            EmailData data = (EmailData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.address);
        } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            AddressData data = (AddressData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.formattedAddress);
            contentValues.put("data4", data.street);// 街道
            contentValues.put("data5", data.pobox);// pobox
            contentValues.put("data6", data.neighborhood);// 街区
            contentValues.put("data7", data.city);// 城市
            contentValues.put("data8", data.region);// 州或省
            contentValues.put("data9", data.postCode);// 邮政编码
            contentValues.put("data10", data.country);// 国家
        } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
            ImData data = (ImData) item;
            // Instant-message rows keep type and label in data5 and data6 rather than data2 and
            // data3; readDataRow reads the same slots back.
            contentValues.put("data5", data.type);
            contentValues.put("data6", data.label);
            contentValues.put("data1", data.handle);
        } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
            // Group membership and notes have no subclass, so the base fields carry their single
            // value in data1: type for a group, label for a note text.
            contentValues.put("data1", item.type);
        } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
            contentValues.put("data1", item.label);
        } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            OrganizationData data = (OrganizationData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.company);
            contentValues.put("data5", data.department);//部门
            contentValues.put("data4", data.job);
        } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
            WebsiteData data = (WebsiteData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.url);
        } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
            EventData data = (EventData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.startDate);
        } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mime)) {
            RelationData data = (RelationData) item;
            contentValues.put("data2", data.type);
            contentValues.put("data3", data.label);
            contentValues.put("data1", data.name);
        } else {
            return null;
        }
        return contentValues;
    }

    /**
     * Inserts one data row under rawID and returns the provider's URI for it, or null when
     * toDataValues yields nothing.
     */
    public Uri insertItem(String rawID, ContactDataBase item) throws SQLException {
        ContentValues contentValues = this.toDataValues(item);
        if (contentValues == null) return null;
        contentValues.put("raw_contact_id", rawID);
        return context.getContentResolver().insert(contentUri, contentValues);
    }

    /**
     * Returns null because one contact is built from many data rows; reading goes through
     * cursorToList instead.
     */
    @Override
    @Deprecated
    public ContactModel fromCursor(Cursor cursor) {
        return null;
    }

    /**
     * Overwrites the data row whose _id equals item.id with freshly mapped values, mimetype
     * included. Returns the provider's updated row count, or 0 for a null or unmapped item.
     */
    public int updateItem(ContactDataBase item) {
        if (item == null) return 0;
        ContentValues contentValues = this.toDataValues(item);
        if (contentValues == null) return 0;
        String where = "_id=?";
        String[] params = {
                item.id
        };
        return context.getContentResolver().update(contentUri, contentValues, where, params);
    }

    /**
     * Deletes the data row by item.id; item must be non-null here, as it is dereferenced without a
     * check.
     */
    public int deleteItem(ContactDataBase item) {
        String where = "_id=?";
        String[] params = {
                item.id
        };
        return context.getContentResolver().delete(contentUri, where, params);
    }

    /**
     * Applies one detail according to its operator. Returns 1 for a null item or any dispatched
     * insert, update or delete, 0 for an unknown operator, and the real update count only for the
     * upsert with a known id.
     */
    private int saveItem(String rawID, ContactDataBase item) {
        if (item == null) return 1;
        // 操作标记: 空或"1" 插入, "2" 更新, "3" 删除, "4" 已存在则更新否则插入
        String action = item.operator;

        if (StringUtils.isEmpty(action)) {
            insertItem(rawID, item);
        } else if ("1".equals(action)) {
            insertItem(rawID, item);
        } else if ("2".equals(action)) {
            updateItem(item);
        } else if ("3".equals(action)) {
            deleteItem(item);
        } else if ("4".equals(action)) {
            // Without an id, the upsert looks up rows of the same mimetype under this raw contact
            // and uses only the first one returned, so for multi-valued kinds such as phones it
            // updates whichever matching row comes first.
            if (StringUtils.isEmpty(item.id)) {
                String[] params = {
                        rawID, item.mimeType
                };
                String where = "raw_contact_id=? AND mimetype=?";
                Cursor cursor = query2(contentUri, dataColumns, where, params, null);
                // Both getCount and moveToFirst guard the empty result, and the cursor is closed
                // on each path before the write happens.
                if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    // The found _id is written back into the caller's item, so it carries the row
                    // id after the call and updateItem can target it.
                    item.id = cursor.getString(cursor.getColumnIndex("_id"));
                    closeCursor(cursor);
                    updateItem(item);
                } else {
                    closeCursor(cursor);
                    insertItem(rawID, item);
                }
            } else {
                // A known id skips the lookup and returns the provider's count instead of 1.
                return updateItem(item);
            }
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Saves every detail of an existing raw contact through saveItem, one provider call per detail
     * in fixed kind order. Returns 0 for a null item, an empty rawContactId, or a raw id the
     * provider does not list; otherwise 1, even when individual saves changed nothing.
     */
    public int updateContact(ContactModel item) {
        if (item == null) return 0;
        String rawID = item.rawContactId;
        if (StringUtils.isEmpty(rawID)) return 0;
        // Existence check; an unknown raw id yields an empty list and stops the whole update
        // before any detail is written.
        List<ContactSummary> rawItems = queryRawContactsByIds(new String[]{rawID});
        if (rawItems == null || rawItems.size() == 0) return 0;

        if (item.name != null) saveItem(rawID, item.name);
        if (item.nickname != null) saveItem(rawID, item.nickname);
        if (item.photo != null) saveItem(rawID, item.photo);
        for (ContactDataBase c : item.phones) saveItem(rawID, c);
        for (ContactDataBase c : item.emails) saveItem(rawID, c);
        for (ContactDataBase c : item.ims) saveItem(rawID, c);
        for (ContactDataBase c : item.addresses) saveItem(rawID, c);
        for (ContactDataBase c : item.organizations) saveItem(rawID, c);
        for (ContactDataBase c : item.groups) saveItem(rawID, c);
        for (ContactDataBase c : item.notes) saveItem(rawID, c);
        for (ContactDataBase c : item.websites) saveItem(rawID, c);
        for (ContactDataBase c : item.events) saveItem(rawID, c);
        for (ContactDataBase c : item.relations) saveItem(rawID, c);
        return 1;
    }

    /**
     * Builds the selection by splicing ids unquoted and comma-separated; for raw ids 5, 9 and 12
     * it yields raw_contact_id IN(5,9,12). An empty list would give IN(), so callers check the
     * size first.
     */
    public String buildRawIdInClause(List<ContactSummary> rawContacts) {
        StringBuilder builder = new StringBuilder();
        builder.append("raw_contact_id");
        builder.append(" IN(");
        int len = rawContacts.size();
        for (int i = 0; i < len; ++i) {
            builder.append(rawContacts.get(i).rawContactId);
            if (i != len - 1) builder.append(",");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Pages over raw contacts rather than data rows, so one page holds up to rows whole contacts
     * with all their details. Returns null when the page has no raw contacts.
     */
    public List<ContactModel> queryContactsPage(int offset, int rows, String rawWhere) {
        List<ContactSummary> rawContacts = queryRawContacts(offset, rows);
        if (rawContacts == null || rawContacts.size() < 1) return null;

        String where = this.buildRawIdInClause(rawContacts);
        return queryList(dataColumns, where, null, null);
    }

    public List<ContactModel> queryContactsByRawIds(String[] rawIds) {
        if (rawIds == null || rawIds.length < 1) return null;
        // Data rows for the given raw ids, grouped into contacts; null for null or empty input.
        return queryList(dataColumns, "raw_contact_id" + SelectionBuilder.buildInClause(rawIds), null, null);
    }

    public List<ContactSummary> queryAllRawContacts() {
        // Offset -1 selects the read-everything path of queryRawContacts.
        return this.queryRawContacts(-1, -1);
    }

    /**
     * Reads raw contacts whose deleted flag is 0, ordered by the locale-aware sort key. A negative
     * offset or non-positive rows reads every row; otherwise the window is cut in Java from the
     * full cursor, so offset 20 and rows 10 return rows 20 to 29.
     */
    public List<ContactSummary> queryRawContacts(int offset, int rows) {
        String sortBy = "sort_key COLLATE LOCALIZED ASC";
        Cursor cursor = query2(rawContactsUri, rawContactColumns, "deleted = 0", null, sortBy);
        if (cursor == null) return null;
        List<ContactSummary> rs = (offset < 0 || rows <= 0)
                ? readRawContacts(cursor)
                : readRawContactsRange(cursor, offset, rows);

        closeCursor(cursor);
        return rs;
    }

    /**
     * Fetches raw contacts by _id without the deleted filter, sorted like queryRawContacts;
     * cursorToList takes its result order from this list.
     */
    public List<ContactSummary> queryRawContactsByIds(String[] ids) {
        if (ids == null || ids.length == 0) return null;
        String where = "_id" + SelectionBuilder.buildInClause(ids);
        String sortBy = "sort_key COLLATE LOCALIZED ASC";
        Cursor cursor = query2(rawContactsUri, rawContactColumns, where, null, sortBy);
        if (cursor == null) return null;
        List<ContactSummary> rawContacts = readRawContacts(cursor);
        closeCursor(cursor);
        return rawContacts;
    }

    /**
     * Copies every row into a ContactSummary; an empty cursor gives an empty list rather than
     * null.
     */
    private List<ContactSummary> readRawContacts(Cursor cursor) {
        if (cursor == null) return null;
        List<ContactSummary> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ContactSummary item = new ContactSummary();
                item.rawContactId = cursor.getString(cursor.getColumnIndex("_id"));
                item.contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                item.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                item.accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                item.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                list.add(item);
            } while (cursor.moveToNext());
        }
        return list;
    }

    private List<ContactSummary> readRawContactsRange(Cursor cursor, int offset, int rows) {
        if (cursor == null) return null;
        List<ContactSummary> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // move is relative to the current position, which moveToFirst set to 0, so this lands
            // on row offset; an offset past the end returns false and the empty list is returned.
            if (!cursor.move(offset)) return list;
            int i = 0;
            do {
                ContactSummary item = new ContactSummary();
                item.rawContactId = cursor.getString(cursor.getColumnIndex("_id"));
                item.contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                item.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                item.accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                item.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                list.add(item);
                // The loop ends once rows items are kept or the cursor runs out; moveToNext is
                // evaluated before the count test, so the cursor steps one past the last kept row.
                ++i;
            } while (cursor.moveToNext() && i < rows);
        }
        return list;
    }

    /**
     * Regroups data rows, which arrive one per detail, into one ContactModel per raw_contact_id,
     * then fills contact id, display name and account fields from a raw contact lookup. The result
     * follows that lookup's sort order rather than cursor order and omits any group whose raw
     * contact is not returned; an empty cursor gives an empty list.
     */
    @Override
    public List<ContactModel> cursorToList(Cursor cursor) {
        if (cursor == null) return null;
        List<ContactModel> list = new ArrayList<ContactModel>();
        Map<String, ContactModel> cursorRet = new HashMap<String, ContactModel>();
        // Distinct raw ids in first-seen order, used to fetch all owning raw contacts in a single
        // IN query.
        List<String> keysList = new ArrayList<String>();
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                String cid = cursor.getString(cursor.getColumnIndex("raw_contact_id"));
                ContactModel contact = cursorRet.get(cid);
                if (contact == null) {
                    keysList.add(cid);
                    contact = new ContactModel();
                    contact.rawContactId = cid;
                    cursorRet.put(cid, contact);
                }

                readDataRow(cursor, contact);
            } while (cursor.moveToNext());

            List<ContactSummary> rawItems = queryRawContactsByIds(keysList.toArray(new String[keysList.size()]));
            // If the raw contact lookup yields null, the grouped contacts are dropped and an empty
            // list is returned.
            if (rawItems == null) return list;

            for (ContactSummary c : rawItems) {
                ContactModel item = cursorRet.get(c.rawContactId);
                if (item != null) {
                    item.contactId = c.contactId;
                    item.displayName = c.displayName;
                    item.accountName = c.accountName;
                    item.accountType = c.accountType;
                    list.add(item);
                }
            }
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * Converts the current data row into the typed detail for its mimetype, mirroring the slots
     * used by toDataValues. Name, nickname and photo are single-valued, so a second such row for
     * one contact replaces the first; the other kinds are appended. Rows with an empty or
     * unhandled mimetype are ignored.
     */
    private void readDataRow(Cursor cursor, ContactModel contact) {
        String mime = cursor.getString(cursor.getColumnIndex("mimetype"));
        if (StringUtils.isEmpty(mime)) return;

        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            NameData item = new NameData();

            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
            item.givenName = cursor.getString(cursor.getColumnIndex("data2"));
            item.middleName = cursor.getString(cursor.getColumnIndex("data5"));
            item.familyName = cursor.getString(cursor.getColumnIndex("data3"));
            item.displayName = cursor.getString(cursor.getColumnIndex("data1"));
            contact.name = item;
        } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
            NicknameData item = new NicknameData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
            item.nickname = cursor.getString(cursor.getColumnIndex("data1"));
            contact.nickname = item;
        } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            PhotoData item = new PhotoData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
            item.photo = cursor.getBlob(cursor.getColumnIndex("data15"));
            contact.photo = item;
        } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            PhoneData item = new PhoneData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.number = cursor.getString(cursor.getColumnIndex("data1"));
            contact.phones.add(item);
        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
            EmailData item = new EmailData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.address = cursor.getString(cursor.getColumnIndex("data1"));
            contact.emails.add(item);
        } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            AddressData item = new AddressData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.formattedAddress = cursor.getString(cursor.getColumnIndex("data1"));
            item.street = cursor.getString(cursor.getColumnIndex("data4"));
            item.pobox = cursor.getString(cursor.getColumnIndex("data5"));
            item.neighborhood = cursor.getString(cursor.getColumnIndex("data6"));
            item.city = cursor.getString(cursor.getColumnIndex("data7"));
            item.region = cursor.getString(cursor.getColumnIndex("data8"));
            item.postCode = cursor.getString(cursor.getColumnIndex("data9"));
            item.country = cursor.getString(cursor.getColumnIndex("data10"));
            contact.addresses.add(item);
        } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
            ImData item = new ImData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data5"));
            item.label = cursor.getString(cursor.getColumnIndex("data6"));
            item.handle = cursor.getString(cursor.getColumnIndex("data1"));
            contact.ims.add(item);
        } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
            ContactDataBase item = new ContactDataBase();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
            // The group value is read with getShort into the base type field, the same field
            // toDataValues writes back to data1.
            item.type = cursor.getShort(cursor.getColumnIndex("data1"));
            contact.groups.add(item);
        } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
            ContactDataBase item = new ContactDataBase();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE;
            // Note text lives in the base label field, matching the Note branch of toDataValues.
            item.label = cursor.getString(cursor.getColumnIndex("data1"));
            contact.notes.add(item);
        } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            OrganizationData item = new OrganizationData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.company = cursor.getString(cursor.getColumnIndex("data1"));
            item.department = cursor.getString(cursor.getColumnIndex("data5"));
            item.job = cursor.getString(cursor.getColumnIndex("data4"));
            contact.organizations.add(item);
        } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
            WebsiteData item = new WebsiteData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.url = cursor.getString(cursor.getColumnIndex("data1"));
            contact.websites.add(item);
        } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
            EventData item = new EventData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.startDate = cursor.getString(cursor.getColumnIndex("data1"));
            contact.events.add(item);
        } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mime)) {
            RelationData item = new RelationData();
            item.id = cursor.getString(cursor.getColumnIndex("_id"));
            item.mimeType = ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
            item.type = cursor.getInt(cursor.getColumnIndex("data2"));
            item.label = cursor.getString(cursor.getColumnIndex("data3"));
            item.name = cursor.getString(cursor.getColumnIndex("data1"));
            contact.relations.add(item);
        }
    }

    /**
     * Picks the first non-empty of the name row's display, given, middle and family names, then
     * the raw contact display name, then the nickname, and returns null if none is set; a name row
     * holding only a family name returns that family name.
     */
    private String getDisplayName(ContactModel c) {
        // 优先级: nameData.display >  nameData.姓名 > RawContact.display >  nickName
        if (c.name != null && !c.name.isEmpty()) {
            String displayName = c.name.displayName;
            if (!StringUtils.isEmpty(displayName)) return displayName;
            displayName = c.name.givenName;
            if (!StringUtils.isEmpty(displayName)) return displayName;
            displayName = c.name.middleName;
            if (!StringUtils.isEmpty(displayName)) return displayName;
            displayName = c.name.familyName;
            if (!StringUtils.isEmpty(displayName)) return displayName;
            displayName = StringUtils.nonNull(c.name.familyName) + StringUtils.nonNull(c.name.middleName) + StringUtils.nonNull(c.name.givenName);
        }
        if (!StringUtils.isEmpty(c.displayName)) return c.displayName;
        if (c.nickname != null && !StringUtils.isEmpty(c.nickname.nickname)) return c.nickname.nickname;
        return null;
    }


    /**
     * Deletes the data rows of the given raw contacts first and the raw contact rows second,
     * returning only the count of raw contact rows deleted.
     */
    public int deleteRawContacts(String[] rawIds) {
        if (rawIds == null || rawIds.length == 0) return 0;
        String inClause = SelectionBuilder.buildInClause(rawIds);
        String where = "raw_contact_id" + inClause;
        context.getContentResolver().delete(contentUri,where,null);

        where = "_id" + inClause;
        return context.getContentResolver().delete(rawContactsUri, where, null);
    }
    /**
     * 查询所有的联系人获取map
     */
    public Map<String,String> getPhoneNameMap(boolean need86){
        // Maps phone number to display name across all non-deleted raw contacts; an empty map is
        // returned when there are no raw contacts or the data query gives null.
        Map<String,String> ret = new HashMap<String,String>();
        // 获取所有raw_contact
        List<ContactSummary> rawContacts = this.queryAllRawContacts();
        if(rawContacts == null || rawContacts.size() < 1) return ret;

        //获取所有的phone contact
        String[] params = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
        };
        // Limits data rows to phone, structured name and nickname kinds, the only kinds this
        // method and getDisplayName read; the same mimetypes are passed as selection arguments.
        String where = this.buildRawIdInClause(rawContacts) + " AND mimetype "
                + MediaUtil.buildInClause(params);
        List<ContactModel> contacts = this.queryList(dataColumns,where,params,null);
        if(contacts == null) return ret;
        for(ContactModel c : contacts){
            String displayName = this.getDisplayName(c);
            // Contacts without any usable name contribute no entries, even if they have numbers.
            if (StringUtils.isEmpty(displayName)) continue;
            List<PhoneData> phones = c.phones;
            if(phones != null) {
                for (PhoneData p : phones) {
                    String number = p.number;
                    if (StringUtils.isEmpty(number)) continue;
                    // Only spaces are removed, so "+1 555 0100" becomes "+15550100" while dashes
                    // or brackets stay in the key.
                    number = number.replaceAll(" ", "");
                    // With need86, numbers starting with "+" go through PhoneUtils.normalize;
                    // other numbers are kept as stripped.
                    if(need86 && number.startsWith("+")){
                        number = PhoneUtils.normalize(number);
                    }
                    // A number shared by several contacts ends up mapped to the last contact
                    // processed.
                    ret.put(number, displayName);
                }
            }
        }
        return ret;
    }


    /**
     * Creates an empty raw contact row to obtain a new id, then writes all details as data rows in
     * one bulkInsert. Returns the raw contact URI, or null for a null item or a refused raw
     * insert; the outcome of the data insert is not reflected in the result.
     */
    public Uri insertContact(ContactModel item) throws SQLException {
        if (item == null) return null;
        Uri uri = context.getContentResolver().insert(rawContactsUri, new ContentValues());
        if (uri != null) {
            // parseId reads the new raw contact id from the last path segment of the URI the
            // provider returned.
            String rawContactID = "" + ContentUris.parseId(uri);
            if (!StringUtils.isEmpty(rawContactID)) {
                List<ContentValues> valueList = new ArrayList<ContentValues>();
                collectContactValues(valueList, rawContactID, item);
                bulkInsertValues(valueList);
            }
        }
        return uri;
    }

    /**
     * Creates one raw contact per input contact and gathers all their data rows, then writes every
     * contact's details in a single bulkInsert. Returns the new raw ids in creation order; a
     * contact whose raw insert returns null is skipped, so result positions can drift from input
     * positions.
     */
    public List<String> insertContacts(List<ContactModel> contacts) throws SQLException {
        List<String> rawIds = new ArrayList<String>();
        if (contacts == null || contacts.size() == 0) return rawIds;
        int len = contacts.size();
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (int i = 0; i < len; ++i) {
            Uri uri = context.getContentResolver().insert(rawContactsUri, new ContentValues());
            if (uri != null) {
                String rawContactID = "" + ContentUris.parseId(uri);
                if (!StringUtils.isEmpty(rawContactID)) {
                    rawIds.add(rawContactID);
                    this.collectContactValues(valueList, rawContactID, contacts.get(i));
                }
            }
        }
        // Runs only after the loop, so an exception during a raw insert leaves raw rows already
        // created without their data rows.
        bulkInsertValues(valueList);
        return rawIds;
    }
    /**
     * Writes prepared data rows to the data table in one provider call and returns its inserted
     * count; a null or empty list returns 0 without calling the provider.
     */
    public int bulkInsertValues(List<ContentValues> valuesList) throws SQLException {
        if (valuesList == null || valuesList.size() == 0) return 0;
        return context.getContentResolver().bulkInsert(contentUri,valuesList.toArray(new ContentValues[valuesList.size()]));
    }
}
