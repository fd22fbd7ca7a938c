/*
 * Lets the app's ContentResolver calls run under Robolectric against tables this class builds
 * itself. Its behaviour matches the device providers only as far as the notes below allow.
 */
package app.host;

// Stands in for the phone's own content providers, which Robolectric does not have: contacts
// (com.android.contacts), SMS/MMS (sms, mms-sms), the call log (call_log) and MediaStore (media).
// One SQLite database: each URI path is a table (numeric path segments are row ids), made and widened on
// demand from the columns written or asked for. A few paths are a table with a column fixed (sms/inbox,
// media/<volume>/images/media ...), a few are views (contacts, contacts/<id>/photo, phone_lookup/<number>,
// mms-sms/conversations), and the columns the real providers derive are filled as far as the app reads them.
// Register all authorities on one instance:
// Robolectric.setupContentProvider(StandInProvider.class, "com.android.contacts;sms;mms-sms;call_log;media")

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInProvider extends ContentProvider {
    // columns each table has from the start (the ones the app reads without asking for them)
    private static final Map<String, String> COLUMNS = new HashMap<>();
    // authority/path without ids -> table, column the path fixes, its value
    private static final String[][] ROUTES = {
            {"sms/inbox", "sms", "type", "1"},
            {"sms/sent", "sms", "type", "2"},
            {"sms/draft", "sms", "type", "3"},
            {"sms/outbox", "sms", "type", "4"},
            {"sms/failed", "sms", "type", "5"},
            {"sms/queued", "sms", "type", "6"},
            {"media/(\\w+)/images/media", "$1_file", "media_type", "1"},
            {"media/(\\w+)/audio/media", "$1_file", "media_type", "2"},
            {"media/(\\w+)/video/media", "$1_file", "media_type", "3"},
            {"com.android.contacts/phone_lookup", "phone_lookup", null, null},
    };
    private static final String NAME = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    // sources of a contact's display name, best first
    private static final String NAME_SOURCES = NAME + " " + CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + " "
            + CommonDataKinds.Organization.CONTENT_ITEM_TYPE + " " + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + " "
            + CommonDataKinds.Email.CONTENT_ITEM_TYPE;

    static {
        COLUMNS.put("raw_contacts", "contact_id INTEGER, display_name TEXT, sort_key TEXT, account_name TEXT, "
                + "account_type TEXT, deleted INTEGER DEFAULT 0");
        COLUMNS.put("data", "raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3, data4, data5, data6, "
                + "data7, data8, data9, data10, data11, data12, data13, data14, data15");
        COLUMNS.put("groups", "title TEXT, account_name TEXT, account_type TEXT, group_visible INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0");
        COLUMNS.put("sms", "thread_id INTEGER, address TEXT, body TEXT, date INTEGER, type INTEGER, "
                + "read INTEGER DEFAULT 0");
        COLUMNS.put("calls", "number TEXT, name TEXT, duration INTEGER, date INTEGER, type INTEGER");
        String media = "_data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, "
                + "_size INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, "
                + "bucket_display_name TEXT, relative_path TEXT, width INTEGER, height INTEGER, duration INTEGER, "
                + "album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER";
        COLUMNS.put("external_file", media);
        COLUMNS.put("internal_file", media);
    }

    private static final String[] VIEWS = {
            "contacts AS SELECT contact_id AS _id, display_name, sort_key, sort_key AS sort_key_primary "
                    + "FROM raw_contacts WHERE deleted = 0 GROUP BY contact_id",
            "contacts_photo AS SELECT r.contact_id AS _id, d.data15 AS data15 FROM data d "
                    + "JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = '"
                    + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
            "phone_lookup AS SELECT r.contact_id AS _id, r.display_name AS display_name, d.data1 AS number, "
                    + "REPLACE(REPLACE(REPLACE(REPLACE(d.data1, ' ', ''), '-', ''), '(', ''), ')', '') AS "
                    + "normalized_number FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id "
                    + "WHERE d.mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
            "conversations AS SELECT thread_id AS _id, COUNT(*) AS message_count, body AS snippet, "
                    + "MAX(date) AS date, address FROM sms GROUP BY thread_id",
    };

    private SQLiteDatabase db;

    private static class Target {
        String table;
        String id;
        ContentValues fixed = new ContentValues();
    }

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("stand_in_providers.db", 0, null);
        for (String table : COLUMNS.keySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMNS.get(table) + ")");
        }
        for (String view : VIEWS) db.execSQL("CREATE VIEW IF NOT EXISTS " + view);
        return true;
    }

    /**
     * Every URI resolves to some table, created on first use, whereas the real providers reject a
     * URI they do not serve.
     */
    private Target target(Uri uri) {
        Target t = new Target();
        String key = uri.getAuthority();
        for (String segment : uri.getPathSegments()) {
            // A number matches only when it equals a stored number character by character after
            // separators are dropped, unlike the loose phone-number comparison of the real
            // contacts provider.
            if (key.endsWith("/phone_lookup")) {
                t.fixed.put("normalized_number", PhoneNumberUtils.stripSeparators(segment));
            } else if (TextUtils.isDigitsOnly(segment)) {
                t.id = segment;
            } else {
                key += "/" + segment;
            }
        }
        int slash = key.indexOf('/');
        t.table = slash < 0 ? key : key.substring(slash + 1).replaceAll("\\W", "_");
        for (String[] route : ROUTES) {
            if (key.matches(route[0])) {
                t.table = key.replaceAll(route[0], route[1]);
                if (route[2] != null) t.fixed.put(route[2], route[3]);
            }
        }
        return t;
    }

    private String where(Target t, String selection, List<String> args) {
        List<String> terms = new ArrayList<>();
        for (String column : t.fixed.keySet()) {
            terms.add(column + " = ?");
            args.add(t.fixed.getAsString(column));
        }
        if (t.id != null) terms.add("_id = " + t.id);
        if (!TextUtils.isEmpty(selection)) terms.add("(" + selection + ")");
        return terms.isEmpty() ? null : TextUtils.join(" AND ", terms);
    }

    // creates the table and adds the columns it lacks (views are left as they are)
    private void widen(String table, Map<String, Object> columns) {
        Cursor c = db.rawQuery("SELECT type FROM sqlite_master WHERE name = ?", new String[]{table});
        String type = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if ("view".equals(type)) return;
        if (type == null) db.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        List<String> have = new ArrayList<>();
        c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (c.moveToNext()) have.add(c.getString(1).toLowerCase(Locale.ROOT));
        c.close();
        for (Map.Entry<String, Object> e : columns.entrySet()) {
            String name = e.getKey().trim();
            if (!name.matches("\\w+") || have.contains(name.toLowerCase(Locale.ROOT))) continue;
            Object v = e.getValue();
            String sqlType = v instanceof String ? " TEXT" : v instanceof byte[] ? " BLOB"
                    : v instanceof Float || v instanceof Double ? " REAL" : v != null ? " INTEGER" : "";
            db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + name + sqlType);
            have.add(name.toLowerCase(Locale.ROOT));
        }
    }

    // what the real providers fill in on insert
    private void derive(String table, ContentValues v) {
        if (table.equals("sms")) {
            if (v.get("date") == null) v.put("date", System.currentTimeMillis());
            // Only messages with an identical address string share a thread, and any other address
            // gets the next new thread id. The real SMS provider matches addresses as canonical
            // phone numbers.
            if (v.get("thread_id") == null) {
                Cursor c = db.rawQuery("SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ? LIMIT 1), "
                        + "(SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[]{"" + v.getAsString("address")});
                c.moveToFirst();
                v.put("thread_id", c.getLong(0));
                c.close();
            }
        } else if (table.endsWith("_file") && v.getAsString("_data") != null) {
            File file = new File(v.getAsString("_data"));
            File dir = file.getAbsoluteFile().getParentFile();
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String name = file.getName();
            putIfNull(v, "_display_name", name);
            putIfNull(v, "title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfNull(v, "bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            putIfNull(v, "bucket_display_name", dir.getName());
            putIfNull(v, "relative_path", (dir.getAbsolutePath() + "/").replace(root, ""));
            putIfNull(v, "date_added", System.currentTimeMillis() / 1000);
            putIfNull(v, "date_modified", file.exists() ? file.lastModified() / 1000 : v.getAsLong("date_added"));
            if (file.exists()) putIfNull(v, "_size", file.length());
        }
    }

    private static void putIfNull(ContentValues v, String key, Object value) {
        if (v.get(key) != null) return;
        if (value instanceof String) v.put(key, (String) value);
        else if (value instanceof Integer) v.put(key, (Integer) value);
        else v.put(key, (Long) value);
    }

    // the contacts provider's aggregation: contact id and display name of each raw contact
    private void aggregate(String table) {
        if (!table.equals("raw_contacts") && !table.equals("data")) return;
        db.execSQL("UPDATE raw_contacts SET display_name = (SELECT CASE mimetype WHEN '" + NAME + "' THEN "
                + "COALESCE(data1, NULLIF(TRIM(IFNULL(data2, '') || ' ' || IFNULL(data3, '')), '')) ELSE data1 END "
                + "AS v FROM data WHERE raw_contact_id = raw_contacts._id AND instr(?, mimetype) > 0 "
                + "AND v IS NOT NULL ORDER BY instr(?, mimetype) LIMIT 1)", new Object[]{NAME_SOURCES, NAME_SOURCES});
        // Each raw contact without a contact_id becomes a contact of its own. The real contacts
        // provider can instead join several raw contacts into one contact.
        db.execSQL("UPDATE raw_contacts SET contact_id = IFNULL(contact_id, _id), sort_key = display_name");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        Map<String, Object> columns = new HashMap<>();
        if (projection != null) for (String p : projection) columns.put(p, null);
        // Projection columns that do not exist are added as empty columns, whereas the real
        // providers fail on an unknown column.
        widen(t.table, columns);
        List<String> args = new ArrayList<>();
        String where = where(t, selection, args);
        if (selectionArgs != null) for (String a : selectionArgs) args.add(a);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM \""
                + t.table + "\"" + (where == null ? "" : " WHERE " + where)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor c = db.rawQuery(sql, args.toArray(new String[0]));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues v = new ContentValues(values);
        v.putAll(t.fixed);
        derive(t.table, v);
        widen(t.table, toMap(v));
        long id = db.insertOrThrow("\"" + t.table + "\"", "_id", v);
        aggregate(t.table);
        Uri added = ContentUris.withAppendedId(uri, id);
        notifyChange(added);
        return added;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        widen(t.table, toMap(values));
        List<String> args = new ArrayList<>();
        String where = where(t, selection, args);
        if (selectionArgs != null) for (String a : selectionArgs) args.add(a);
        int count = db.update("\"" + t.table + "\"", values, where, args.toArray(new String[0]));
        aggregate(t.table);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        widen(t.table, new HashMap<String, Object>());
        List<String> args = new ArrayList<>();
        String where = where(t, selection, args);
        if (selectionArgs != null) for (String a : selectionArgs) args.add(a);
        int count = db.delete("\"" + t.table + "\"", where, args.toArray(new String[0]));
        aggregate(t.table);
        if (count > 0) notifyChange(uri);
        return count;
    }

    private static Map<String, Object> toMap(ContentValues v) {
        Map<String, Object> map = new HashMap<>();
        for (String key : v.keySet()) map.put(key, v.get(key));
        return map;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real providers return a MIME type for each URI they serve.
        return null;
    }
}
