/*
 * Holds one clipboard entry (id, time, text, origin device name and cloud id) and converts it to
 * and from a JSON object with the keys ID, Time, Content, OriginName and CloudID. newClipBoard
 * builds a local entry with a fresh message id, the current time and the device model. jsonToModel
 * and toJson read and write the same keys. Two entries count as equal when their ids match.
 */
package com.pelnemex.airmore.function.clipboard;

import android.os.Build;

import app.contact.json.MessageJson;

import java.io.Serializable;

import org.json.JSONObject;

public class ClipBoard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mCloudId;
    private String mContent;

    private String mId;
    private String mOriginName;
    private long mTime;

    /**
     * Returns null for a null object; a missing key becomes an empty string, and a missing Time
     * becomes 0, through the opt getters.
     */
    public static ClipBoard jsonToModel(JSONObject obj) {
        if (obj != null) {
            ClipBoard cb = new ClipBoard();
            cb.setId(obj.optString("ID"));
            cb.setTime(obj.optLong("Time"));
            cb.setContent(obj.optString("Content"));
            cb.setOriginName(obj.optString("OriginName"));
            cb.setCloudId(obj.optString("CloudID"));

            return cb;
        }
        return null;
    }

    public static ClipBoard newClipBoard(String content) {
        ClipBoard cb = new ClipBoard();
        // The cloud id stays null for entries created on this device.
        cb.setId(MessageJson.newMessageId());
        cb.setTime(System.currentTimeMillis());
        cb.setContent(content);
        cb.setOriginName(Build.MODEL);

        return cb;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClipBoard) {
            ClipBoard cb = (ClipBoard) obj;
            // Entries with the same id are equal whatever their content; when this entry has no
            // id, the identity check inherited from Object decides.
            if (mId != null && cb != null) {
                return mId.equals(cb.mId);
            }
        }
        return super.equals(obj);
    }

    public String getCloudId() {
        return mCloudId;
    }

    public String getContent() {
        return mContent;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns the origin name, which is the device model for entries made by newClipBoard.
     */
    public String getOriginType() {
        return mOriginName;
    }

    public long getTime() {
        return mTime;
    }

    public void setCloudId(String text) {
        mCloudId = text;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setOriginName(String originName) {
        mOriginName = originName;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field is left out of the object, because JSONObject.put with a null value
            // removes the key.
            jsonObject.put("ID", mId);
            jsonObject.put("Time", mTime);
            jsonObject.put("Content", mContent);
            jsonObject.put("OriginName", mOriginName);
            jsonObject.put("CloudID", mCloudId);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "id:" + this.mId + "\n"
                + "time:" + this.mTime + "\n"
                + "content:" + this.mContent + "\n"
                + "origin:" + this.mOriginName;
    }
}
