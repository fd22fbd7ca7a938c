/*
 * Converts contact and group records between the data-layer model objects and JSON for export and
 * import. On export, getAllContactsJson reads contacts from the DAO page by page, and
 * contactToJson builds one object per contact by calling one helper per data kind; each helper
 * returns null when there is nothing to write, so that key is left out. On import, jsonToContacts
 * and jsonToContact read the same keys back, and each parser sets a fixed Android MIME type and an
 * operator value. All members are static and share no state, so the key names used in both
 * directions must be kept in step by hand.
 */
package app.contact.json;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppCore;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.image.BitmapUtil;
import com.melvovan.odbc.dao.impl.ContactDao;
import com.melvovan.odbc.dao.impl.GroupDao;
import com.melvovan.odbc.model.AccountInfo;
import com.melvovan.odbc.model.ContactModel;

/**
 * Java Bean <=> JSON
 */
public class ContactJson {
    /**
     * Gathers every contact into one JSON array string. For 1200 contacts the offsets 0, 500 and
     * 1000 return 500, 500 and 200 rows, and offset 1500 returns an empty page, which ends the
     * loop with page at 4.
     */
    public static String getAllContactsJson() throws JSONException {
        ContactDao dao = new ContactDao(AppCore.getContext());
        List<ContactModel> contactList = null;
        int page = 0;
        List<ContactModel> contacts;
        // Read contacts in pages of 500 until an empty page comes back
        do {
            // The offset is page times the page size, so the page counter must advance after each
            // query.
            contacts = dao.queryContactsPage(page * 500, 500, null);
            // The first page's list becomes the accumulator, and later pages are appended into
            // that same list object. If the first page is null the loop stops, contactList stays
            // null, and contactsToJsonArray turns that into an empty array.
            if (page == 0) {
                contactList = contacts;
            } else if (contacts != null) {
                contactList.addAll(contacts);
            }
            page++;
        } while (contacts != null && contacts.size() > 0);
        // The logged page count includes the final empty or null query, so it is one more than the
        // number of pages that held data.
        Logger.debug("ContactJson", "GetAllContact contactList page: " + page + ", size: " + (contactList == null ? 0 : contactList.size()));
        // An empty or null result still serializes as an empty JSON array rather than failing.
        JSONArray item = contactsToJsonArray(contactList);
        return item.toString();
    }

    /**
     * Serializes groups in the order the DAO returns them; a null result gives an empty JSON array
     * string.
     */
    public static String getAllGroupsJson() throws JSONException {
        GroupDao dao = new GroupDao(AppCore.getContext());
        final List<AccountInfo> groupList = dao.queryAllSorted(null);
        JSONArray array = new JSONArray();
        if (groupList != null) {
            for (AccountInfo group : groupList) {
                JSONObject item = groupToJson(group);
                array.put(item);
            }
        }
        return array.toString();
    }

    /**
     * Returns null for a null group. The ID, GroupName, AccountType and AccountName keys are the
     * whole group shape this class produces.
     */
    public static JSONObject groupToJson(AccountInfo group) throws JSONException {
        if (group == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("ID", group.id);
        json.put("GroupName", group.title);
        json.put("AccountType", group.accountType);
        json.put("AccountName", group.accountName);
        return json;
    }

    /**
     * Contacts for which contactToJson returns null, meaning null entries or entries without a raw
     * contact id, are skipped, so the array can be shorter than the input list.
     */
    public static JSONArray contactsToJsonArray(List<ContactModel> beans) throws JSONException {
        JSONArray array = new JSONArray();
        if (beans != null) {
            for (ContactModel bean : beans) {
                JSONObject item = contactToJson(bean);
                if (item != null) {
                    array.put(item);
                }
            }
        }
        return array;
    }


    /**
     * A contact with no rawContactId yields null and is dropped by contactsToJsonArray. Every
     * section helper returns null for absent or empty data, so the key is omitted rather than
     * written as an empty value; jsonToContact checks each key with has(), which keeps the two
     * directions compatible.
     */
    public static JSONObject contactToJson(ContactModel bean) throws JSONException {
        if (bean == null || bean.rawContactId == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so a null account name or type
        // simply does not appear in the output.
        json.put("RawContactId", bean.rawContactId);
        json.put("AccountName", bean.accountName);
        json.put("AccountType", bean.accountType);

        // Name may be built from the contact's display name even when no structured name row
        // exists; see contactNameToJson.
        JSONObject _name = contactNameToJson(bean);
        if (_name != null) {
            json.put("Name", _name);
        }

        JSONObject _nickName = nickNameToJson(bean.nickname);
        if (_nickName != null) {
            json.put("NickName", _nickName);
        }

        // Portrait is omitted both when there is no photo row and when the row carries no image
        // bytes.
        JSONObject _portrait = portraitToJson(bean.photo);
        if (_portrait != null) {
            json.put("Portrait", _portrait);
        }


        // Groups are written as membership rows whose type field carries the group row id.
        JSONArray _groups = groupsToJson(bean.groups);
        if (_groups != null) {
            json.put("Groups", _groups);
        }

        JSONArray _phones = phonesToJson(bean.phones);
        if (_phones != null) {
            json.put("Phone", _phones);
        }

        JSONArray _emails = emailsToJson(bean.emails);
        if (_emails != null) {
            json.put("Email", _emails);
        }

        JSONArray _ims = imsToJson(bean.ims);
        if (_ims != null) {
            json.put("IM", _ims);
        }

        JSONArray _addresses = addressesToJson(bean.addresses);
        if (_addresses != null) {
            json.put("Address", _addresses);
        }

        JSONArray _organizations = organizationsToJson(bean.organizations);
        if (_organizations != null) {
            json.put("Organization", _organizations);
        }

        JSONArray _notes = notesToJson(bean.notes);
        if (_notes != null) {
            json.put("Note", _notes);
        }


        JSONArray _websites = websitesToJson(bean.websites);
        if (_websites != null) {
            json.put("Website", _websites);
        }

        JSONArray _events = eventsToJson(bean.events);
        if (_events != null) {
            json.put("Event", _events);
        }

        JSONArray _relations = relationsToJson(bean.relations);
        if (_relations != null) {
            json.put("Relation", _relations);
        }

        return json;
    }


    /**
     * Each phone becomes ID, Type and Label from putCommonFields plus Mimetype, with the number
     * stored under the key Name. parsePhones reads that same Name key back into the number.
     */
    private static JSONArray phonesToJson(List<ContactModel.PhoneData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.PhoneData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Name", contact.number);
            array.put(item);
        }
        return array;
    }

    /**
     * Same shape as phones, with the email address stored under Name.
     */
    private static JSONArray emailsToJson(List<ContactModel.EmailData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.EmailData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Name", contact.address);
            array.put(item);
        }
        return array;
    }

    /**
     * Same shape as phones, with the IM handle stored under Name.
     */
    private static JSONArray imsToJson(List<ContactModel.ImData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.ImData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Name", contact.handle);
            array.put(item);
        }
        return array;
    }

    /**
     * Websites differ from phones only in storing the address under Url instead of Name.
     */
    private static JSONArray websitesToJson(List<ContactModel.WebsiteData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.WebsiteData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Url", contact.url);
            array.put(item);
        }
        return array;
    }

    /**
     * Each address part is its own key. Null parts are dropped by org.json, and on import the
     * missing key leaves that field unset.
     */
    private static JSONArray addressesToJson(List<ContactModel.AddressData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.AddressData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Street", contact.street);
            item.put("Pobox", contact.pobox);
            item.put("Neighborhood", contact.neighborhood);
            item.put("City", contact.city);
            item.put("Region", contact.region);
            item.put("Country", contact.country);
            item.put("PostCode", contact.postCode);
            array.put(item);
        }
        return array;
    }

    /**
     * Organizations carry Company, Department and Job alongside the common ID, Type and Label
     * fields.
     */
    private static JSONArray organizationsToJson(List<ContactModel.OrganizationData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.OrganizationData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Company", contact.company);
            item.put("Department", contact.department);
            item.put("Job", contact.job);
            array.put(item);
        }
        return array;
    }


    /**
     * Notes skip putCommonFields. The note text lives in the label field and is written as
     * Content, and no Type or Label key is produced; parseNotes reads Content back into the label.
     */
    private static JSONArray notesToJson(List<ContactModel.ContactDataBase> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.ContactDataBase contact : items) {
            JSONObject item = new JSONObject();
            item.put("ID", contact.id);
            item.put("Mimetype", contact.mimeType);
            item.put("Content", contact.label);
            array.put(item);
        }
        return array;
    }


    /**
     * A nickname is a single object, not an array, and has no Type or Label keys.
     */
    private static JSONObject nickNameToJson(ContactModel.NicknameData contact) throws JSONException {
        if (contact == null) {
            return null;
        }
        JSONObject item = new JSONObject();
        item.put("ID", contact.id);
        item.put("Mimetype", contact.mimeType);
        item.put("Name", contact.nickname);
        return item;
    }

    /**
     * There are three outcomes. With a name row, DisplayName comes from the row and falls back to
     * the contact-level display name when the row's value is empty. With no name row but a display
     * name such as "Ann Lee", a synthetic entry sets FirstName and DisplayName to "Ann Lee". With
     * neither, it returns null and Name is omitted.
     */
    private static JSONObject contactNameToJson(ContactModel bean) throws JSONException {
        ContactModel.NameData contact = bean.name;
        if (contact != null) {
            JSONObject item = new JSONObject();
            item.put("ID", contact.id);
            item.put("Mimetype", contact.mimeType);
            item.put("FirstName", contact.givenName);
            item.put("MiddleName", contact.middleName);
            item.put("LastName", contact.familyName);
            // fall back to the contact's display name
            if (!TextUtils.isEmpty(contact.displayName)) {
                item.put("DisplayName", contact.displayName);
            } else {
                item.put("DisplayName", bean.displayName);
            }
            return item;
        } else if (!TextUtils.isEmpty(bean.displayName)) {
            // The synthetic entry has an empty ID and the standard name MIME type, so the reader
            // sees the same keys as for a real name row.
            JSONObject nameData = new JSONObject();
            nameData.put("ID", "");
            nameData.put("Mimetype", "vnd.android.cursor.item/name");
            nameData.put("FirstName", bean.displayName);
            nameData.put("MiddleName", "");
            nameData.put("LastName", "");
            nameData.put("DisplayName", bean.displayName);
            return nameData;
        } else {
            return null;
        }
    }


    /**
     * Group memberships store the group row id in the type field and write it as GroupRowId;
     * parseGroups reads it back with getInt into the same field.
     */
    private static JSONArray groupsToJson(List<ContactModel.ContactDataBase> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.ContactDataBase contact : items) {
            JSONObject item = new JSONObject();
            item.put("ID", contact.id);
            item.put("Mimetype", contact.mimeType);
            item.put("GroupRowId", contact.type);
            array.put(item);
        }
        return array;
    }


    /**
     * Events carry the date as the string StartDate, unparsed, alongside the common fields.
     */
    private static JSONArray eventsToJson(List<ContactModel.EventData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.EventData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("StartDate", contact.startDate);
            array.put(item);
        }
        return array;
    }


    /**
     * Relations put the related person's name under Name, the same key used for phone numbers and
     * emails.
     */
    private static JSONArray relationsToJson(List<ContactModel.RelationData> items) throws JSONException {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ContactModel.RelationData contact : items) {
            JSONObject item = new JSONObject();
            putCommonFields(contact, item);
            item.put("Mimetype", contact.mimeType);
            item.put("Name", contact.name);
            array.put(item);
        }
        return array;
    }

    /**
     * ID and Mimetype are written first, but a row without photo bytes still returns null, so the
     * partly built object is discarded. Otherwise the bytes are Base64 encoded and wrapped as a
     * data URI under Data.
     */
    private static JSONObject portraitToJson(ContactModel.PhotoData contact) throws JSONException {
        if (contact == null) {
            return null;
        }
        JSONObject item = new JSONObject();
        item.put("ID", contact.id);
        item.put("Mimetype", contact.mimeType);
        if (contact.photo == null || contact.photo.length == 0) {
            return null;
        }
        String dataStr = BitmapUtil.encodeBase64(contact.photo);
        item.put("Data", BitmapUtil.toDataUri(dataStr));
        return item;
    }

    /**
     * Shared by the phone, email, IM, website, address, organization, event and relation writers.
     * Notes, groups, nicknames and portraits write their own keys instead.
     */
    private static void putCommonFields(ContactModel.ContactDataBase contact, JSONObject destJson) throws JSONException {
        destJson.put("ID", contact.id);
        destJson.put("Type", contact.type);
        destJson.put("Label", contact.label);
    }
















    /**
     * Fills a new model only from keys that are present; a missing key leaves the model's default.
     * AccountType is written by contactToJson but not read here. getJSONObject and getJSONArray
     * throw JSONException when a key holds the wrong JSON type, and that aborts the whole contact.
     */
    public static ContactModel jsonToContact(JSONObject httpJsonObject) throws JSONException {
        if (httpJsonObject == null) {
            return null;
        }
        ContactModel contact = new ContactModel();

        if (httpJsonObject.has("RawContactId")) {
            contact.rawContactId = httpJsonObject.getString("RawContactId");
        }

        if (httpJsonObject.has("AccountName")) {
            contact.accountName = httpJsonObject.getString("AccountName");
        }

        if (httpJsonObject.has("Name")) {
            JSONObject nameData = httpJsonObject.getJSONObject("Name");
            ContactModel.NameData name = parseName(nameData);
            contact.name = name;
        }

        if (httpJsonObject.has("NickName")) {
            JSONObject nickNameData = httpJsonObject.getJSONObject("NickName");
            ContactModel.NicknameData nickname = parseNickName(nickNameData);
            contact.nickname = nickname;
        }

        // A portrait whose bytes were empty, could not be decoded or failed to resample is dropped
        // entirely rather than stored as an empty photo.
        if (httpJsonObject.has("Portrait")) {
            ContactModel.PhotoData portrait = parsePortrait(httpJsonObject.getJSONObject("Portrait"));
            if (portrait != null && portrait.photo != null) {
                contact.photo = portrait;
            }
        }

        // Parsed entries are appended to the list the model already holds, so the model's list
        // fields must be non-null before this runs.
        if (httpJsonObject.has("Groups")) {
            JSONArray array = httpJsonObject.getJSONArray("Groups");
            List<ContactModel.ContactDataBase> groups = parseGroups(array);
            if (groups != null && groups.size() > 0) {
                contact.groups.addAll(groups);
            }
        }

        if (httpJsonObject.has("Phone")) {
            JSONArray array = httpJsonObject.getJSONArray("Phone");
            List<ContactModel.PhoneData> phones = parsePhones(array);
            if (phones != null && phones.size() > 0) {
                contact.phones.addAll(phones);
            }
        }

        if (httpJsonObject.has("Email")) {
            JSONArray array = httpJsonObject.getJSONArray("Email");
            List<ContactModel.EmailData> emails = parseEmails(array);
            if (emails != null && emails.size() > 0) {
                contact.emails.addAll(emails);
            }
        }

        if (httpJsonObject.has("IM")) {
            JSONArray array = httpJsonObject.getJSONArray("IM");
            List<ContactModel.ImData> ims = parseIms(array);
            if (ims != null && ims.size() > 0) {
                contact.ims.addAll(ims);
            }
        }

        if (httpJsonObject.has("Address")) {
            JSONArray array = httpJsonObject.getJSONArray("Address");
            List<ContactModel.AddressData> addresses = parseAddresses(array);
            if (addresses != null && addresses.size() > 0) {
                contact.addresses.addAll(addresses);
            }
        }
        if (httpJsonObject.has("Organization")) {
            JSONArray array = httpJsonObject.getJSONArray("Organization");
            List<ContactModel.OrganizationData> organizations = parseOrganizations(array);
            if (organizations != null && organizations.size() > 0) {
                contact.organizations.addAll(organizations);
            }
        }
        // Despite the variable name, these are note entries from parseNotes and go into the notes
        // list.
        if (httpJsonObject.has("Note")) {
            JSONArray array = httpJsonObject.getJSONArray("Note");
            List<ContactModel.ContactDataBase> sipAddresses = parseNotes(array);
            if (sipAddresses != null && sipAddresses.size() > 0) {
                contact.notes.addAll(sipAddresses);
            }
        }

        if (httpJsonObject.has("Website")) {
            JSONArray array = httpJsonObject.getJSONArray("Website");
            List<ContactModel.WebsiteData> website = parseWebsites(array);
            if (website != null && website.size() > 0) {
                contact.websites.addAll(website);
            }
        }

        // Despite the variable name, these are event entries and go into the events list.
        if (httpJsonObject.has("Event")) {
            JSONArray array = httpJsonObject.getJSONArray("Event");
            List<ContactModel.EventData> website = parseEvents(array);
            if (website != null && website.size() > 0) {
                contact.events.addAll(website);
            }
        }

        if (httpJsonObject.has("Relation")) {
            JSONArray array = httpJsonObject.getJSONArray("Relation");
            List<ContactModel.RelationData> relations = parseRelations(array);
            if (relations != null && relations.size() > 0) {
                contact.relations.addAll(relations);
            }

        }

        return contact;
    }

    /**
     * Sets the id, type and label fields only when the key exists. Type is read with getInt, so a
     * Type value that is not numeric throws JSONException.
     */
    private static void parseCommonFields(JSONObject item, ContactModel.ContactDataBase contact) throws JSONException {
        if (item.has("ID")) {
            contact.id = item.getString("ID");
        }
        if (item.has("Type")) {
            contact.type = item.getInt("Type");
        }
        if (item.has("Label")) {
            contact.label = item.getString("Label");
        }
    }

    /**
     * When autoChangeSync is true, a missing operator becomes "4", "1" is rewritten to "4", and
     * any other value such as "2" is kept. When it is false, the value is copied only if present,
     * so an absent key leaves the model's existing operator. Only the name, nickname and portrait
     * parsers pass true.
     */
    private static void parseOperator(JSONObject item, ContactModel.ContactDataBase contact, boolean autoChangeSync) throws JSONException {
        if (autoChangeSync) {
            // a missing operator or "1" becomes operator 4
            if (item.has("Operator")) {
                contact.operator = item.getString("Operator");
                if ("1".equals(contact.operator)) {
                    contact.operator = String.valueOf(4);
                }
            } else {
                contact.operator = String.valueOf(4);
            }
        } else if (item.has("Operator")) {
            contact.operator = item.getString("Operator");
        }
    }

    /**
     * Returns null only for a null array. A non-object element makes getJSONObject throw, and the
     * exception propagates, so one bad element fails the whole list rather than being skipped.
     */
    public static List<ContactModel> jsonToContacts(JSONArray httpJsonArray) throws JSONException {
        if (httpJsonArray == null) {
            return null;
        }
        List<ContactModel> contactList = new ArrayList<>();
        for (int i = 0; i < httpJsonArray.length(); i++) {
            JSONObject item = httpJsonArray.getJSONObject(i);
            ContactModel contact = jsonToContact(item);
            if (contact != null) {
                contactList.add(contact);
            }
        }
        return contactList;
    }


    /**
     * The MIME type is fixed here and any Mimetype key in the input is ignored. The operator
     * defaults to "4" through parseOperator's auto rule.
     */
    private static ContactModel.NameData parseName(JSONObject nameData) throws JSONException {
        ContactModel.NameData name = new ContactModel.NameData();
        name.mimeType = "vnd.android.cursor.item/name";
        parseCommonFields(nameData, name);
        if (nameData.has("FirstName")) {
            name.givenName = nameData.getString("FirstName");
        }
        if (nameData.has("MiddleName")) {
            name.middleName = nameData.getString("MiddleName");
        }
        if (nameData.has("LastName")) {
            name.familyName = nameData.getString("LastName");
        }
        if (nameData.has("DisplayName")) {
            name.displayName = nameData.getString("DisplayName");
        }
        parseOperator(nameData, name, true);
        return name;
    }








    /**
     * Reads back the single-object form that nickNameToJson writes, with the nickname under Name.
     */
    private static ContactModel.NicknameData parseNickName(JSONObject nickNameJson) throws JSONException {
        ContactModel.NicknameData nickname = new ContactModel.NicknameData();
        nickname.mimeType = "vnd.android.cursor.item/nickname";
        parseCommonFields(nickNameJson, nickname);
        if (nickNameJson.has("Name")) {
            nickname.nickname = nickNameJson.getString("Name");
        }
        parseOperator(nickNameJson, nickname, true);
        return nickname;
    }


    /**
     * Produces a photo model even when Data is absent or unusable. In those cases photo bytes stay
     * null, and jsonToContact then drops the portrait.
     */
    private static ContactModel.PhotoData parsePortrait(JSONObject portraitData) throws JSONException {
        ContactModel.PhotoData photo = new ContactModel.PhotoData();
        if (portraitData.has("Data")) {
            String data = portraitData.getString("Data");
            // The data URI prefix added by portraitToJson is removed before decoding, so both the
            // prefixed and the bare Base64 forms are accepted.
            data = BitmapUtil.stripBase64Prefix(data);
            if (TextUtils.isEmpty(data)) {
                photo.photo = null;
            } else {
                byte[] value = null;
                // Decode errors are logged and swallowed rather than rethrown, leaving value null
                // so the contact still imports without a photo.
                try {
                    value = BitmapUtil.decodeBase64(data);
                } catch (Exception e) {
                    Logger.error(e, "jsonToPortrait base64ToByte fail");
                }
                if (value != null) {
                    // portraits larger than 8 KB are scaled down to 96x96
                    if (value.length > 8192) {
                        Bitmap bitmap = BitmapUtil.decodeSampledByteArray(value, 96, 96);
                        if (bitmap == null) {
                            photo.photo = null;
                        } else {
                            byte[] byteArray = BitmapUtil.bitmapToPngBytes(bitmap);
                            photo.photo = byteArray;
                        }
                    } else {
                        // Small images are decoded only to check that they are valid images; the
                        // original bytes are kept unchanged, not re-encoded.
                        Bitmap bitmap = BitmapUtil.decodeBitmap(value);
                        if (bitmap == null) {
                            photo.photo = null;
                        } else {
                            photo.photo = value;
                        }
                    }
                } else {
                    photo.photo = null;
                }
            }
        }
        // The MIME type and common fields are applied after image handling, so ID, Type and Label
        // are set even when the image was rejected.
        photo.mimeType = "vnd.android.cursor.item/photo";
        parseCommonFields(portraitData, photo);
        parseOperator(portraitData, photo, true);
        return photo;
    }

    /**
     * Returns null only for a null array. Each element becomes a phone with a fixed MIME type and
     * the number from Name, and the operator is copied as given with no auto rule.
     */
    private static List<ContactModel.PhoneData> parsePhones(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.PhoneData> phones = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.PhoneData phone = new ContactModel.PhoneData();
            phone.mimeType = "vnd.android.cursor.item/phone_v2";
            parseCommonFields(item, phone);
            if (item.has("Name")) {
                phone.number = item.getString("Name");
            }
            parseOperator(item, phone, false);
            phones.add(phone);
        }
        return phones;
    }

    /**
     * Mirrors parsePhones, reading the email address from Name.
     */
    private static List<ContactModel.EmailData> parseEmails(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.EmailData> emails = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.EmailData email = new ContactModel.EmailData();
            email.mimeType = "vnd.android.cursor.item/email_v2";
            parseCommonFields(item, email);
            if (item.has("Name")) {
                email.address = item.getString("Name");
            }
            parseOperator(item, email, false);
            emails.add(email);
        }
        return emails;
    }

    /**
     * Mirrors parsePhones, reading the IM handle from Name.
     */
    private static List<ContactModel.ImData> parseIms(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.ImData> ims = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.ImData im = new ContactModel.ImData();
            im.mimeType = "vnd.android.cursor.item/im";
            parseCommonFields(item, im);
            if (item.has("Name")) {
                im.handle = item.getString("Name");
            }
            parseOperator(item, im, false);
            ims.add(im);
        }
        return ims;
    }

    /**
     * Mirrors parsePhones, but the website address comes from Url.
     */
    private static List<ContactModel.WebsiteData> parseWebsites(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.WebsiteData> websites = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.WebsiteData website = new ContactModel.WebsiteData();
            website.mimeType = "vnd.android.cursor.item/website";
            parseCommonFields(item, website);
            if (item.has("Url")) {
                website.url = item.getString("Url");
            }
            parseOperator(item, website, false);
            websites.add(website);
        }
        return websites;
    }

    /**
     * Each address part is read only when its key is present, matching addressesToJson, which
     * omits null parts.
     */
    private static List<ContactModel.AddressData> parseAddresses(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.AddressData> addresses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.AddressData address = new ContactModel.AddressData();
            address.mimeType = "vnd.android.cursor.item/postal-address_v2";
            parseCommonFields(item, address);
            if (item.has("Street")) {
                address.street = item.getString("Street");
            }
            if (item.has("Pobox")) {
                address.pobox = item.getString("Pobox");
            }
            if (item.has("Neighborhood")) {
                address.neighborhood = item.getString("Neighborhood");
            }
            if (item.has("City")) {
                address.city = item.getString("City");
            }
            if (item.has("Region")) {
                address.region = item.getString("Region");
            }
            if (item.has("Country")) {
                address.country = item.getString("Country");
            }
            if (item.has("PostCode")) {
                address.postCode = item.getString("PostCode");
            }
            parseOperator(item, address, false);
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Reads Company, Department and Job, each only when present, plus the common fields.
     */
    private static List<ContactModel.OrganizationData> parseOrganizations(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.OrganizationData> organizations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.OrganizationData organization = new ContactModel.OrganizationData();
            organization.mimeType = "vnd.android.cursor.item/organization";
            parseCommonFields(item, organization);
            if (item.has("Company")) {
                organization.company = item.getString("Company");
            }
            if (item.has("Department")) {
                organization.department = item.getString("Department");
            }
            if (item.has("Job")) {
                organization.job = item.getString("Job");
            }
            parseOperator(item, organization, false);
            organizations.add(organization);
        }
        return organizations;
    }

    /**
     * Notes read only ID and Content, with Content going into the label field, matching
     * notesToJson. Type and Label keys are not read here.
     */
    private static List<ContactModel.ContactDataBase> parseNotes(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.ContactDataBase> notes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.ContactDataBase note = new ContactModel.ContactDataBase();
            note.mimeType = "vnd.android.cursor.item/note";
            if (item.has("ID")) {
                note.id = item.getString("ID");
            }
            if (item.has("Content")) {
                note.label = item.getString("Content");
            }
            parseOperator(item, note, false);
            notes.add(note);
        }
        return notes;
    }

    /**
     * Group membership rows read the group row id from GroupRowId into the type field with getInt,
     * so a non-numeric value throws.
     */
    private static List<ContactModel.ContactDataBase> parseGroups(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.ContactDataBase> groups = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.ContactDataBase group = new ContactModel.ContactDataBase();
            group.mimeType = "vnd.android.cursor.item/group_membership";
            if (item.has("ID")) {
                group.id = item.getString("ID");
            }
            if (item.has("GroupRowId")) {
                group.type = item.getInt("GroupRowId");
            }
            parseOperator(item, group, false);
            groups.add(group);
        }
        return groups;
    }

    /**
     * The event date is kept as the raw StartDate string, with no date parsing.
     */
    private static List<ContactModel.EventData> parseEvents(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.EventData> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.EventData event = new ContactModel.EventData();
            event.mimeType = "vnd.android.cursor.item/contact_event";
            parseCommonFields(item, event);
            if (item.has("StartDate")) {
                event.startDate = item.getString("StartDate");
            }
            parseOperator(item, event, false);
            events.add(event);
        }
        return events;
    }

    /**
     * Relations read the related name from Name plus the common fields. As with the other list
     * parsers, the operator is copied only when present.
     */
    private static List<ContactModel.RelationData> parseRelations(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ContactModel.RelationData> relations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContactModel.RelationData relation = new ContactModel.RelationData();
            relation.mimeType = "vnd.android.cursor.item/relation";
            parseCommonFields(item, relation);
            if (item.has("Name")) {
                relation.name = item.getString("Name");
            }
            parseOperator(item, relation, false);
            relations.add(relation);
        }
        return relations;
    }

}
