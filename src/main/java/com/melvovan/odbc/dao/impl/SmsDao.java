/*
 * Reads, inserts and deletes SMS rows as SmsMessage models and groups them into SmsThread
 * conversations. Every row mapped by fromCursor gets a contactName from a phone-to-name map loaded
 * from ContactDao at construction. Conversation lists first try one grouped query on the sms
 * table. If that throws, they fall back to the conversations URI with one sms query per thread.
 * Paging is done by appending limit and offset to the sort order string.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.core2.common.util.PhoneUtils;
import com.pelnemex.common.StringUtils;

import com.melvovan.odbc.model.SmsMessage;
import com.melvovan.odbc.model.SmsThread;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短信管理器。
 */
public class SmsDao extends BaseDao<SmsMessage> {
    // 常量定义
    private static final Uri threadsUri = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final Uri smsUri = Uri.parse("content://sms/");
    /**
     * These are the columns fromCursor reads, so any query whose rows go through fromCursor must
     * return all of them.
     */
    private static final String[] smsProjection = {"_id", "address", "body", "date", "type", "read", "thread_id"};

    // 初始化变量
    private Map<String, String> phoneNameMap;

    public SmsDao(Context context) {
        super(context);

        setContentUri(smsUri);
        loadPhoneNameMap(context);
    }

    public int deleteById(String[] ids) {
        if (ids == null || ids.length == 0) return 0;
        String selection = "_id" + SelectionBuilder.buildInClause(ids);
        ContentResolver cr = context.getContentResolver();
        return cr.delete(contentUri, selection, null);
    }

    public int deleteByThreadId(String[] ids) {
        if (ids == null || ids.length == 0) return 0;
        String selection = "thread_id" + SelectionBuilder.buildInClause(ids);
        ContentResolver cr = context.getContentResolver();
        return cr.delete(contentUri, selection, null);
    }

    public List<SmsThread> getSessions() {
        return getSessionsAllTypes(-1, -1);
    }

    public List<SmsMessage> getRecent(int limit) {
        // The limit ends up after the ORDER BY clause. For example, limit 20 gives 'date DESC
        // limit 20', the 20 newest messages.
        String order = "date DESC limit " + limit;
        return queryList(smsProjection, null, null, order);
    }

    public List<SmsMessage> getByThreadId(String threadId) {
        return getByThreadIdPage(threadId, -1, -1);
    }

    public List<SmsMessage> getByThreadIdPage(String threadId, int offset, int limit) {
        String order = "date DESC";
        // Paging applies only when offset is zero or more and limit is positive. Offset 20 and
        // limit 10 give 'date DESC limit 10 offset 20', the third page of ten. getByThreadId
        // passes -1, -1 to get the whole thread.
        if (offset >= 0 && limit > 0) {
            order += " limit " + limit + " offset " + offset;
        }

        String sql = "thread_id = ?";
        return queryList(smsProjection, sql, new String[]{threadId}, order);
    }

    public List<SmsMessage> getByIds(String[] ids) {
        String sql = "_id" + SelectionBuilder.buildInClause(ids);
        String order = "date DESC";
        return queryList(smsProjection, sql, null, order);
    }

    /**
     * 查询指定 Uri 的短信。
     */
    public SmsMessage getByUri(Uri uri) throws SecurityException {
        // A null projection returns every column, which covers those fromCursor reads. readFirst
        // closes the cursor and returns null when nothing matches.
        Cursor cursor = query2(uri, null, null, null, null);
        return readFirst(cursor);
    }

    @Override
    public SmsMessage fromCursor(Cursor cursor) {
        SmsMessage message = new SmsMessage();
        message.id = cursor.getLong(cursor.getColumnIndex("_id"));
        message.phone = cursor.getString(cursor.getColumnIndex("address"));
        message.body = cursor.getString(cursor.getColumnIndex("body"));
        message.date = cursor.getLong(cursor.getColumnIndex("date"));
        message.type = cursor.getInt(cursor.getColumnIndex("type"));
        message.readFlag = cursor.getInt(cursor.getColumnIndex("read"));
        message.threadId = cursor.getString(cursor.getColumnIndex("thread_id"));

        // Each mapped message gets its display name here, so lists and threads built from
        // fromCursor carry contactName.
        resolveName(message);
        return message;
    }

    @Override
    public ContentValues toContentValues(SmsMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("address", message.phone);
        cv.put("body", message.body);
        cv.put("date", message.date);
        cv.put("type", message.type);
        cv.put("read", message.readFlag);
        cv.put("thread_id", message.threadId);
        return cv;
    }

    public List<SmsThread> getSessionsAllTypes(int offset, int limit) {
        // 除草稿 (3) 以外的所有类型
        int[] types = new int[]{1, 2, 4, 5, 6};
        return getSessionsByType(types, offset, limit);
    }

    /**
     * 按类型获取对话列表。
     */
    public List<SmsThread> getSessionsByType(int[] types, int offset, int limit) {
        // Any failure of the grouped query arrives as SQLException, and the per-thread fallback
        // then runs with the same types and paging.
        try {
            return querySessionsSql(types, offset, limit);
        } catch (SQLException e) {
            Log.e("SmsDaoImpl", "getSmsSessionByType1 exception : " + e.getMessage());
            return querySessionsFallback(types, offset, limit);
        }
    }

    /**
     * 使用 sql 语言查询会话列表。
     */
    private List<SmsThread> querySessionsSql(int[] types, int offset, int limit) throws SQLException {
        // Besides thread_id and the per-group count, these columns include all those fromCursor
        // reads, so each grouped row can also be mapped to a message.
        String[] columns = new String[]{
                "thread_id",
                "COUNT(date) AS total",
                "_id",
                "address",
                "body",
                "date",
                "type",
                "read"
        };

        // condition
        String inClause = (types == null || types.length == 0) ?
                SelectionBuilder.intInClause(new int[]{1, 2, 3, 4, 5, 6}) :
                SelectionBuilder.intInClause(types);
        // Null or empty types widen the filter to types 1 through 6. The trailing ') GROUP BY
        // (thread_id' forms valid SQL only if the provider wraps the selection in parentheses. The
        // result is one row per thread.
        String sql = " type " + inClause + " ) GROUP BY (thread_id";

        // order
        String order = "MAX(date) DESC ";
        // MAX(date) orders threads by their newest message. Limit and offset follow the same rule
        // as getByThreadIdPage.
        if (offset >= 0 && limit > 0) {
            order += " limit " + limit + " offset " + offset;
        }

        // query
        Cursor cursor;
        try {
            cursor = query2(contentUri, columns, sql, null, order);
        } catch (Exception e) {
            closeCursor(null);
            // Rethrowing as java.sql.SQLException lets getSessionsByType catch it and switch to
            // the fallback.
            throw new SQLException("sms thread query sql illegal:" + e.getMessage());
        }
        if (cursor == null) return null;

        // set result
        List<SmsThread> list = new ArrayList<SmsThread>();
        if (cursor.moveToFirst()) {
            do {
                SmsThread thread = new SmsThread();
                thread.threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                thread.count = cursor.getInt(cursor.getColumnIndex("total"));
                // count is the number of rows in the group, counted over the requested types only.
                thread.lastMessage = fromCursor(cursor);
                list.add(thread);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * 短信会话 Uri 方式。
     */
    private List<SmsThread> querySessionsFallback(int[] types, int offset, int limit) {
        // The conversations URI supplies only thread ids. message_count <> 0 skips empty threads,
        // and paging applies to threads, not messages.
        String[] projection = {"_id", "message_count", "snippet"};
        String order = "date DESC";
        if (offset >= 0 && limit > 0) {
            order += " limit " + limit + " offset " + offset;
        }
        String sql = "message_count <> 0";

        Cursor cursor = query2(threadsUri, projection, sql, null, order);
        if (cursor == null) return null;

        List<SmsThread> list = new ArrayList<SmsThread>();
        if (cursor.moveToFirst()) {
            String inClause = (types == null || types.length == 0) ?
                    SelectionBuilder.intInClause(new int[]{1, 2, 3, 4, 5, 6}) :
                    SelectionBuilder.intInClause(types);
            // The selection is built once and bound per thread, so 50 threads cost 51 queries in
            // all.
            String smsSelection = "thread_id = ? AND type " + inClause;
            do {
                SmsThread thread = new SmsThread();
                thread.threadId = cursor.getString(cursor.getColumnIndex("_id"));
                Cursor cursor2 = query2(contentUri, smsProjection, smsSelection, new String[]{thread.threadId},
                        "date DESC");
                // count is the number of matching messages, and lastMessage is the newest one
                // because the sort is by date descending. readFirst also closes cursor2. A null
                // cursor2 leaves both unset, but the thread is still added.
                if (cursor2 != null) {
                    thread.count = cursor2.getCount();
                    thread.lastMessage = readFirst(cursor2);
                }
                list.add(thread);
            } while (cursor.moveToNext());
        }

        closeCursor(cursor);
        return list;
    }

    /**
     * 设置数据的联系人显示名称。
     */
    private void resolveName(SmsMessage message) {
        // Without a map, the raw number is the display name. An empty number leaves contactName
        // unset.
        if (phoneNameMap == null) {
            message.contactName = message.phone;
            return;
        }

        String phone = message.phone;
        if (StringUtils.isEmpty(phone)) return;

        // Spaces are stripped, and numbers starting with '+' go through PhoneUtils.normalize
        // before the lookup. A miss falls back to the raw number.
        phone = phone.replaceAll(" ", "");
        if (phone.startsWith("+")) {
            phone = PhoneUtils.normalize(phone);
        }

        String name = phoneNameMap.get(phone);
        if (StringUtils.isEmpty(name)) {
            message.contactName = message.phone;
            return;
        }

        message.contactName = name;
    }

    /**
     * 加载所有联系人的电话号码与姓名的映射。
     */
    public void loadPhoneNameMap(Context context) {
        ContactDao contactDao = new ContactDao(context);
        try {
            phoneNameMap = contactDao.getPhoneNameMap(true);
            // A null map from getPhoneNameMap throws here on size() and is caught below, which
            // leaves phoneNameMap null.
            Log.e("SmsDaoImpl", "reloadPhoneNameMap:" + phoneNameMap.size());
        } catch (Exception e) {
            e.printStackTrace();
            phoneNameMap = null;
        }
    }

}
