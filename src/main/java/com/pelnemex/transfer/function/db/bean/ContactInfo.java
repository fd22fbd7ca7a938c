/*
 * LitePal record for one received contact, filled from JSON by parse. parse reads the name fields
 * and the portrait, and turns each PhoneList entry into a PhoneInfo that is saved at once and kept
 * in phoneList, so the phones are in the database before this contact is saved. letter is the one
 * field with a setter, and parse does not set it.
 */
package com.pelnemex.transfer.function.db.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的联系人（ActionType 8 的 FileList 中的一项）
 */
public class ContactInfo extends DataSupport {
    private int id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String nickName;
    private String groupName;
    private String letter;
    private String mPortrait;
    /**
     * Starts empty and has no setter, so getPhoneList does not return null; parse appends without
     * clearing, so parsing twice on one object adds the phones again.
     */
    private List<PhoneInfo> phoneList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getmPortrait() {
        return mPortrait;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    /**
     * 解析一个联系人；电话号码先各自存库，联系人存库时再关联到它
     */
    public void parse(JSONObject json) throws JSONException {
        // optString gives an empty string for a missing key, so absent names come back empty
        // rather than null.
        firstName = json.optString("FirstName");
        middleName = json.optString("MiddleName");
        lastName = json.optString("LastName");
        nickName = json.optString("NickName");
        groupName = json.optString("GroupName");
        mPortrait = json.optString("Portrait");
        JSONArray phones = json.optJSONArray("PhoneList");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            PhoneInfo phone = new PhoneInfo();
            // getJSONObject throws JSONException when an entry is not an object; phones saved
            // before that stay in the database.
            phone.parse(phones.getJSONObject(i));
            phone.save();
            phoneList.add(phone);
        }
    }

    @Override
    public String toString() {
        // Prints the phone count, not the numbers.
        return "ContactInfo{id=" + id + ", firstName='" + firstName + "', middleName='" + middleName + "', lastName='"
                + lastName + "', nickName='" + nickName + "', groupName='" + groupName + "', phones=" + phoneList.size() + "}";
    }
}
