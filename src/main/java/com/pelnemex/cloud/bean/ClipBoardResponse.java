/*
 * Converts between the server's clipboard JSON and ClipBoard objects in both directions.
 * parseObject reads a paged payload with "total" and "list" keys and passes each array element to
 * toClipBoard(JSONObject), which maps server keys onto ClipBoard fields and turns seconds into
 * milliseconds. The toJson overloads go back through toJsonObject, which divides the time by 1000.
 * Parse and build failures are printed and show up as null, not thrown.
 */
package com.pelnemex.cloud.bean;

import android.text.TextUtils;

import com.pelnemex.airmore.function.clipboard.ClipBoard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one page of clipboard entries plus the count the server reported.
 */
public class ClipBoardResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ClipBoard> list;
    private long total;

    public List<ClipBoard> getList() {
        return list;
    }

    public void setList(List<ClipBoard> list) {
        this.list = list;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public static ClipBoardResponse parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ClipBoardResponse response = new ClipBoardResponse();
            JSONObject jsonObject = new JSONObject(json);
            int total = jsonObject.optInt("total");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // A missing or zero "total", or a missing "list", still returns a response object, but
            // with a null list and total 0, so callers must check the list as well as the
            // response.
            if (total > 0 && jsonArray != null) {
                List<ClipBoard> lb = toClipBoard(jsonArray);
                response.setTotal(total);
                response.setList(lb);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the array's order; getJSONObject throws for any element that is not a JSON object,
     * which aborts the whole conversion.
     */
    public static List<ClipBoard> toClipBoard(JSONArray arr) throws JSONException {
        List<ClipBoard> list = new ArrayList<>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonValue = arr.getJSONObject(i);
            ClipBoard cb = toClipBoard(jsonValue);
            if (cb != null) {
                list.add(cb);
            }
        }
        return list;
    }

    public static ClipBoard toClipBoard(JSONObject jsonObject) {
        if (jsonObject != null) {
            ClipBoard clipBoard = new ClipBoard();
            // optString gives an empty string for a missing key, so absent ids and content become
            // "".
            clipBoard.setId(jsonObject.optString("cli_id"));
            clipBoard.setContent(jsonObject.optString("content"));
            clipBoard.setOriginName(jsonObject.optString("cli_model"));
            // server time is in seconds
            clipBoard.setTime(jsonObject.optLong("created_at") * 1000);
            clipBoard.setCloudId(jsonObject.optString("id"));
            return clipBoard;
        }
        return null;
    }

    /**
     * Truncates milliseconds to whole seconds, e.g. 1500 becomes 1. A null cb throws
     * NullPointerException inside the try and yields null.
     */
    public static JSONObject toJsonObject(ClipBoard cb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cli_id", cb.getId());
            jsonObject.put("content", cb.getContent());
            // The "cli_model" value comes from getOriginType, while parsing stores the same key
            // through setOriginName.
            jsonObject.put("cli_model", cb.getOriginType());
            jsonObject.put("created_at", cb.getTime() / 1000);
            jsonObject.put("id", cb.getCloudId());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(ClipBoard cb) {
        JSONObject jsonObject = toJsonObject(cb);
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for a null or empty list. Entries whose conversion returns null are dropped, so
     * a non-empty list can still produce "[]".
     */
    public static String toJson(List<ClipBoard> list) {
        if (list != null && list.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ClipBoard cb : list) {
                JSONObject jsonObject = toJsonObject(cb);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray.toString();
        }
        return null;
    }
}
