/*
 * Reads, inserts and deletes call log entries as RecordBase models. The number goes in name, the
 * cached contact name in path, duration in size, date in dateAdded and call type in count. When
 * the log holds no cached name, path is filled from a phone-to-name map loaded from ContactDao at
 * construction. Contact changes made later show up only after loadPhoneNameMap is called again.
 */
package com.melvovan.odbc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import app.core2.common.util.PhoneUtils;
import com.pelnemex.common.StringUtils;

import com.melvovan.odbc.model.RecordBase;

import java.util.List;
import java.util.Map;

/**
 * 通话日志数据库管理器。
 */
public class CallLogDao extends BaseDao<RecordBase> {
    // Uri 定义
    private static final Uri callLogUri = CallLog.Calls.CONTENT_URI;

    // 常用数据成员
    private Map<String, String> phoneNameMap;

    public CallLogDao(Context context) {
        super(context);
        setContentUri(callLogUri);
        // The map is loaded once here, and fromCursor relies on it for every row read afterwards.
        loadPhoneNameMap(context);
    }

    /**
     * 按日期倒序查询全部通话记录。
     */
    public List<RecordBase> queryRecent() {
        String order = CallLog.Calls.DATE + " desc";
        return queryAllSorted(order);
    }


    public int deleteById(String[] ids) {
        return context.getContentResolver().delete(contentUri, "_id" + SelectionBuilder.buildInClause(ids), null);
    }

    /**
     * 映射 Cursor 中的数据。
     */
    @Override
    public RecordBase fromCursor(Cursor cursor) {
        RecordBase model = new RecordBase();
        model.id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
        model.path = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        model.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        model.size = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
        model.dateAdded = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
        model.count = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

        // The map lookup runs only when the call log itself has no cached name for the row.
        if (StringUtils.isEmpty(model.path)) resolveName(model);
        return model;
    }

    /**
     * 设置通话名称。
     */
    private void resolveName(RecordBase record) {
        // Without a map, the number itself becomes the display name.
        if (phoneNameMap == null) {
            record.path = record.name;
            return;
        }

        String number = record.name;
        // An empty number leaves path as it was read, which is empty.
        if (StringUtils.isEmpty(number)) return;

        // Spaces are removed, and numbers starting with '+' are normalized before the lookup, so
        // the map keys must be in that same form. A miss falls back to the raw number.
        number = number.replaceAll(" ", "");
        if (number.startsWith("+")) {
            number = PhoneUtils.normalize(number);
        }

        String name = phoneNameMap.get(number);
        if (StringUtils.isEmpty(name)) {
            record.path = record.name;
            return;
        }

        record.path = name;
    }

    @Override
    public ContentValues toContentValues(RecordBase record) {
        ContentValues cv = new ContentValues();
        // NUMBER_PRESENTATION is written only on API level 19 and above. On older levels the row
        // is inserted without it.
        if (Build.VERSION.SDK_INT >= 19) {
            cv.put(CallLog.Calls.NUMBER_PRESENTATION, CallLog.Calls.PRESENTATION_ALLOWED);
        }
        cv.put(CallLog.Calls.NUMBER, record.name);
        cv.put(CallLog.Calls.CACHED_NAME, record.path);
        cv.put(CallLog.Calls.DURATION, record.size);
        cv.put(CallLog.Calls.DATE, record.dateAdded);
        cv.put(CallLog.Calls.TYPE, record.count);
        return cv;
    }

    /**
     * 重新加载最新的电话号码和联系人姓名的映射。
     */
    public void loadPhoneNameMap(Context context) {
        ContactDao contactDao = new ContactDao(context);
        try {
            phoneNameMap = contactDao.getPhoneNameMap(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load leaves the map null, and resolveName then falls back to the raw
            // number.
            phoneNameMap = null;
        }
    }

}
