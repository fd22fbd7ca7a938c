/*
 * Tallies items per folder: the constructor sets the folder's id, path, name and starting count,
 * and only increment changes anything afterwards.
 */
package com.melvovan.odbc.model;

public class FolderCounter {
    private int count;

    private String folderId;
    private String path;
    private String name;

    public FolderCounter(String folderId, String path, int count, String name) {
        this.folderId = folderId;
        this.path = path;
        this.count = count;
        this.name = name;
    }

    /**
     * Adds one per call, with no upper bound.
     */
    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
