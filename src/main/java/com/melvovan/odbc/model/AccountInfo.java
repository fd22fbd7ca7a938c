/*
 * Plain holder for one account's id, title, type and name; toString prints each on its own line,
 * and the first line starts with a space.
 */
package com.melvovan.odbc.model;

public class AccountInfo {
    public long id;
    public String title;
    public String accountType;
    public String accountName;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" mID:");
        sb.append(id);
        sb.append("\n mTitle:");
        sb.append(title);
        sb.append("\n mAccountType:");
        sb.append(accountType);
        sb.append("\n mAccountName:");
        sb.append(accountName);
        return sb.toString();
    }
}
