/*
 * Gathers one contact's ids, account, sort and lookup keys, a single name, nickname and photo, and
 * a list for each data kind that can repeat. Every data kind extends ContactDataBase, whose id,
 * operator, data, mime type, label and type sit beside the value field each subclass adds.
 * Equality keys on contactId, and toString dumps the record section by section in a fixed order.
 */
package com.melvovan.odbc.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactModel {

    public String rawContactId;
    public String contactId;
    public String accountType;
    public String accountName;

    public String displayName;
    public String sortKey;
    public String lookupKey;

    public NameData name;
    public NicknameData nickname;

    public PhotoData photo;

    /**
     * The lists start empty, not null, so toString and callers can loop over them without checks;
     * name, nickname and photo stay null until set.
     */
    public List<PhoneData> phones = new ArrayList<>();
    public List<EmailData> emails = new ArrayList<>();
    public List<ImData> ims = new ArrayList<>();
    public List<AddressData> addresses = new ArrayList<>();
    public List<OrganizationData> organizations = new ArrayList<>();

    /**
     * Groups and notes have no subclass of their own; toString prints only type for a group and
     * only label for a note.
     */
    public List<ContactDataBase> groups = new ArrayList<>();
    public List<ContactDataBase> notes = new ArrayList<>();
    public List<WebsiteData> websites = new ArrayList<>();
    public List<EventData> events = new ArrayList<>();
    public List<RelationData> relations = new ArrayList<>();

    /**
     * Two contacts with the same non-empty contactId are equal even when rawContactId differs;
     * with a null or empty contactId only the same object matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactModel) {
            ContactModel contactModel = (ContactModel) obj;
            if (!TextUtils.isEmpty(contactId)) {
                return contactId.equals(contactModel.contactId);
            }
        }
        return super.equals(obj);
    }

    /**
     * Prints the ids, then the name parts as given:family:middle, the nickname, the account and
     * one numbered block per entry of each list; a contact with two phones yields Phone 0 and
     * Phone 1. Photo, sort key and lookup key are left out.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(" RawContactId:").append(rawContactId);
        text.append(" ContactId:").append(contactId);

        // The name lines are skipped entirely when name is null; a null part inside it prints as
        // null.
        if (name != null) {
            text.append("\n DisplayName:").append(name.displayName);
            text.append("\n ").append(name.givenName + ":");
            text.append(name.familyName + ":");
            text.append(name.middleName);
        }

        if (nickname != null) {
            text.append("\n Nickname:").append(nickname.nickname);
        }

        text.append("\n AccountName:").append(accountName);
        text.append("\n AccountType:").append(accountType);

        // i is the per-section index and is set back to 0 before each later list.
        int i = 0;
        for (PhoneData phoneData : phones) {
            text.append("\n Phone " + i);
            text.append("\n Type:").append(phoneData.type);
            text.append("\n Label:").append(phoneData.label);
            text.append("\n Number:").append(phoneData.number);
            i++;
        }

        i = 0;
        for (EmailData emailData : emails) {
            text.append("\n Email " + i);
            text.append("\n Type:").append(emailData.type);
            text.append("\n Label:").append(emailData.label);
            text.append("\n Number:").append(emailData.address);
            i++;
        }

        i = 0;
        for (ImData imData : ims) {
            text.append("\n IM " + i);
            text.append("\n Type:").append(imData.type);
            text.append("\n Label:").append(imData.label);
            text.append("\n Number:").append(imData.handle);
            i++;
        }

        i = 0;
        for (AddressData addressData : addresses) {
            // Here and for websites, events and relations the index is bumped inside the header
            // expression, so the header shows the value before incrementing.
            text.append("\n Address " + i++);
            text.append("\n Type:").append(addressData.type);
            text.append("\n Label:").append(addressData.label);
            text.append("\n FormattedAddress:").append(addressData.formattedAddress);
            text.append("\n Street:").append(addressData.street);
            text.append("\n Pobox:").append(addressData.pobox);
            text.append("\n Neighborhood:").append(addressData.neighborhood);
            text.append("\n City:").append(addressData.city);
            text.append("\n Region:").append(addressData.region);
            text.append("\n PostCode:").append(addressData.postCode);
            text.append("\n Country:").append(addressData.country);
        }

        i = 0;
        for (OrganizationData organizationData : organizations) {
            text.append("\n Organization " + i);
            text.append("\n Type:").append(organizationData.type);
            text.append("\n Label:").append(organizationData.label);
            text.append("\n Company:").append(organizationData.company);
            text.append("\n Job:").append(organizationData.job);
            i++;
        }

        // Group types each get a trailing comma, so types 3 and 5 give "3,5,".
        text.append("\n GroupID \n");
        for (ContactDataBase groupID : groups) {
            text.append(groupID.type + ",");
        }

        i = 0;
        for (ContactDataBase note : notes) {
            text.append("\n Note " + i);
            text.append("\n " + note.label);
            i++;
        }

        i = 0;
        for (WebsiteData website : websites) {
            text.append("\n Website " + i++);
            text.append("\n Type:").append(website.type);
            text.append("\n Label:").append(website.label);
            text.append("\n Url:").append(website.url);
        }

        i = 0;
        for (EventData event : events) {
            text.append("\n Event " + i++);
            text.append("\n Type:").append(event.type);
            text.append("\n Label:").append(event.label);
            text.append("\n StartDate:").append(event.startDate);
        }

        i = 0;
        for (RelationData relationData : relations) {
            text.append("\n Relation " + i++);
            text.append("\n Type:").append(relationData.type);
            text.append("\n Label:").append(relationData.label);
            text.append("\n Name:").append(relationData.name);
        }

        return text.toString();
    }

    /**
     * Lighter view of a contact with only ids, display name and account, printed on one line.
     */
    public static class ContactSummary {
        public String rawContactId;
        public String contactId;
        public String displayName;
        public String accountType;
        public String accountName;

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            text.append(" RawContactId:").append(rawContactId);
            text.append(" ContactId:").append(contactId);
            text.append(" DisplayName:").append(displayName);
            text.append(" AccountName:").append(accountName);
            text.append(" AccountType:").append(accountType);
            return text.toString();
        }
    }

    /**
     * Shared fields for one data row of any kind; each subclass adds the field holding that kind's
     * value.
     */
    public static class ContactDataBase {
        public String id;
        public String operator;
        public String data;
        public String mimeType;
        public String label;
        public int type;
    }

    /**
     * This displayName is separate from the contact-level displayName; toString prints this one
     * under DisplayName.
     */
    public static class NameData extends ContactDataBase {
        public String displayName;
        public String familyName;
        public String middleName;
        public String givenName;

        /**
         * True only when all four name strings are null or empty; TextUtils.isEmpty treats null as
         * empty, so a NameData with no fields set counts as empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(displayName)
                    && TextUtils.isEmpty(givenName)
                    && TextUtils.isEmpty(familyName)
                    && TextUtils.isEmpty(middleName);
        }
    }

    public static class NicknameData extends ContactDataBase {
        public String nickname;
    }

    public static class PhoneData extends ContactDataBase {
        public String number;
    }

    public static class EmailData extends ContactDataBase {
        public String address;
    }

    public static class ImData extends ContactDataBase {
        public String handle;
    }

    /**
     * Holds raw photo bytes, which ContactModel.toString never prints.
     */
    public static class PhotoData extends ContactDataBase {
        public byte[] photo;
    }

    public static class AddressData extends ContactDataBase {
        public String formattedAddress;
        public String street;
        public String pobox;
        public String neighborhood;
        public String city;
        public String region;
        public String postCode;
        public String country;
    }

    public static class OrganizationData extends ContactDataBase {
        public String company;
        public String department;
        public String job;
    }

    public static class WebsiteData extends ContactDataBase {
        public String url;
    }

    public static class EventData extends ContactDataBase {
        public String startDate;
    }

    public static class RelationData extends ContactDataBase {
        public String name;
    }
}
