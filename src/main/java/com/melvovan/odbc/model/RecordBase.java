/*
 * Plain record of a path, id, name, count, size and added date.
 */
package com.melvovan.odbc.model;

public class RecordBase {

    public String path;
    public String id;
    public String name;
    public int count;
    public long size;
    public long dateAdded;
}
