/*
 * Stores lists and maps of Java-serializable objects, one collection per file, in the app's
 * internal files directory, and reads them back. The file name is the only link between a save
 * call and the matching read call. Each save first deletes the old file and writes a new one only
 * for a non-empty collection, so saving null or an empty collection clears the entry and a later
 * read returns null. Reads return null when the file is missing or cannot be deserialized, and the
 * casts are unchecked, so callers must read with the same element types they saved.
 */
package com.pelnemex.common.storage;

import android.content.Context;

import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class ObjectCache {

    /**
     * Returns the stored list, or null when the file is absent or any step throws; on failure the
     * unreadable file is deleted so later calls see "absent" instead of failing again.
     */
    public static <T> List<T> readList(final Context context, final String fileName) {
        ObjectInputStream objectInputStream = null;
        File f = null;
        try {
            f = new File(context.getFilesDir(), fileName);
            if (!f.exists()) return null;
            objectInputStream = new ObjectInputStream(new FileInputStream(f));
            // A stored object that is not a List throws ClassCastException here, which the catch
            // handles; element types are not checked at all.
            List<T> list = (List<T>) objectInputStream.readObject();
            Logger.debug("CacheUtil", "readList: " + (list == null ? "null" : list.size()));
            return list;
        } catch (Exception ex) {
            Logger.error(ex, "CacheUtil readList ex ");
            try {
                if (f != null && f.exists())
                    f.delete();
            } catch (Exception ex2) {
                Logger.error(ex, "CacheUtil readList delete ex2 ");
            }
        }finally {
            // Runs on every path, including the successful return, so the stream is always closed
            // once it was opened; errors from close are ignored.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception ex) { }
            }
        }
        return null;
    }

    /**
     * Returns true both after writing and when the list is null or empty (the file is then just
     * removed); returns false only when an exception is thrown.
     */
    public static <T> boolean saveList(final Context context, final List<T> list,final String fileName) {
        ObjectOutputStream objectOutputStream = null;

        try {
            File f = new File(context.getFilesDir(), fileName);
            if (f.exists())
                f.delete();

            // Stopping after the delete means an empty list is stored as "no file", so readList
            // gives null rather than an empty list.
            if (list == null || list.size() <= 0) return true;

            objectOutputStream = new ObjectOutputStream(new FileOutputStream(f));
            objectOutputStream.writeObject(list);
            return true;
        } catch(Exception ex) {
            Logger.error(ex, "CacheUtil saveObject ex ");
        }finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception ex) {}
            }
        }

        return false;
    }

    /**
     * Works like readList, except that a file that fails to deserialize is kept rather than
     * deleted.
     */
    public static <T> Map<String,T> readMap(final Context context, final String fileName) {
        ObjectInputStream objectInputStream = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) return null;
            objectInputStream = new ObjectInputStream(new FileInputStream(file));
            Map<String,T> object = (Map<String, T>) objectInputStream.readObject();
            Logger.debug("CacheUtil", "readMap: " + (object == null ? "null" : object.size()));
            return object;
        } catch (Exception ex) {
            Logger.error(ex, "CacheUtil readMap ex ");
        }finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception ex) { }
            }
        }
        return null;
    }

    /**
     * Mirrors saveList: the old file is removed first, and a null or empty map leaves no file
     * behind.
     */
    public static <T> boolean saveMap(final Context context,final Map<String,T> map,final String fileName) {
        ObjectOutputStream objectOutputStream = null;

        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists())
                file.delete();

            if (map == null || map.size() <= 0) return true;

            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            objectOutputStream.writeObject(map);
            return true;
        } catch(Exception ex) {
            Logger.error(ex, "CacheUtil saveMap ex ");
        }finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception ex) {}
            }
        }

        return false;
    }
}
