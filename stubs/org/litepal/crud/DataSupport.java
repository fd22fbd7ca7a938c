/*
 * Each table is made from the model's fields with CREATE TABLE IF NOT EXISTS the first time the
 * class is used in a process, not from litepal.xml as in LitePal. There is no version upgrade, so
 * a field added to a model whose table already exists never gets a column. The only exception is
 * the foreign key columns that ensureColumn adds for List fields.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (no registry serves LitePal), with the members the
 * transfer beans and their *Biz classes call. As in LitePal a model's table is its lower-cased class name with
 * an "id" primary key and one column per int/long/boolean/float/double/String field; a field holding another
 * model is a "<model>_id" column, and a List of models is filled from the "<this model>_id" column of theirs.
 */
public class DataSupport {

    long baseObjId;

    private static final Set<String> createdTables = new HashSet<>();

    public synchronized boolean save() {
        try {
            ContentValues values = toValues(false);
            SQLiteDatabase db = database(getClass());
            if (isSaved()) {
                db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                setId(this, db.insert(tableName(getClass()), null, values));
            }
            linkChildren();
            return true;
        } catch (RuntimeException e) {
            Log.e("DataSupport", "save " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /**
     * Writes the fields that do not hold their default value (0, false, null) into the row of the given id.
     */
    public synchronized int update(long id) {
        int rows = database(getClass()).update(tableName(getClass()), toValues(true), "id = ?", new String[]{String.valueOf(id)});
        linkChildren();
        return rows;
    }

    private boolean isSaved() {
        return baseObjId > 0;
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null, isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return findAll(modelClass, false, ids);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, null, null, isEager);
        }
        StringBuilder where = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return query(modelClass, where.append(")").toString(), null, null, null, isEager);
    }

    /**
     * Deletes the row and the rows of the models listed in its List fields.
     */
    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = database(modelClass);
        for (Field field : fields(modelClass)) {
            Class<?> child = listModelType(field);
            if (child != null) {
                ensureColumn(child, foreignKey(modelClass));
                db.delete(tableName(child), foreignKey(modelClass) + " = ?", new String[]{String.valueOf(id)});
            }
        }
        return db.delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static Cursor findBySQL(String... sql) {
        String[] args = new String[sql.length - 1];
        System.arraycopy(sql, 1, args, 0, args.length);
        return LitePal.getDatabase().rawQuery(sql[0], args);
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.orderBy = column;
        return query;
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy, String limit, boolean isEager) {
        List<T> list = new ArrayList<>();
        Cursor cursor = database(modelClass).query(tableName(modelClass), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(modelClass, cursor, isEager));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static <T> T fromCursor(Class<T> modelClass, Cursor cursor, boolean isEager) {
        try {
            T model = modelClass.newInstance();
            long id = cursor.getLong(cursor.getColumnIndex("id"));
            setId((DataSupport) model, id);
            for (Field field : fields(modelClass)) {
                Class<?> type = field.getType();
                if (isColumnType(type)) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, readValue(cursor, index, type));
                    }
                } else if (isEager && DataSupport.class.isAssignableFrom(type)) {
                    int index = cursor.getColumnIndex(foreignKey(type));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, find(type, cursor.getLong(index), false));
                    }
                } else if (isEager && listModelType(field) != null) {
                    Class<?> child = listModelType(field);
                    ensureColumn(child, foreignKey(modelClass));
                    field.set(model, query(child, foreignKey(modelClass) + " = ?", new String[]{String.valueOf(id)}, "id asc", null, false));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private ContentValues toValues(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                Class<?> type = field.getType();
                if (isColumnType(type)) {
                    if (!changedOnly || !isDefault(value)) {
                        putValue(values, field.getName().toLowerCase(), value);
                    }
                } else if (value instanceof DataSupport && ((DataSupport) value).isSaved()) {
                    values.put(foreignKey(type), ((DataSupport) value).baseObjId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    // Points the saved models of this model's List fields at this row.
    private void linkChildren() {
        try {
            for (Field field : fields(getClass())) {
                Class<?> child = listModelType(field);
                if (child == null || field.get(this) == null) {
                    continue;
                }
                ensureColumn(child, foreignKey(getClass()));
                for (Object item : (List<?>) field.get(this)) {
                    if (item instanceof DataSupport && ((DataSupport) item).isSaved()) {
                        ContentValues values = new ContentValues();
                        values.put(foreignKey(getClass()), baseObjId);
                        LitePal.getDatabase().update(tableName(child), values, "id = ?",
                                new String[]{String.valueOf(((DataSupport) item).baseObjId)});
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static boolean isDefault(Object value) {
        return value == null || Boolean.FALSE.equals(value) || (value instanceof Number && ((Number) value).doubleValue() == 0);
    }

    /**
     * A java.util.Date field, which LitePal stores, matches no branch here, so it is never created
     * as a column, saved or read.
     */
    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() && type != char.class && type != byte.class
                || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    private static Class<?> listModelType(Field field) {
        if (!List.class.isAssignableFrom(field.getType()) || !(field.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Object arg = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg) ? (Class<?>) arg : null;
    }

    // The model's mapped fields ("id" is the primary key, not a column of its own).
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !"id".equalsIgnoreCase(field.getName())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    private static void setId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(model, (int) id);
                } else if (field.getType() == long.class) {
                    field.setLong(model, id);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static String foreignKey(Class<?> modelClass) {
        return tableName(modelClass) + "_id";
    }

    static synchronized SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(modelClass);
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                Class<?> type = field.getType();
                if (isColumnType(type)) {
                    sql.append(", ").append(field.getName().toLowerCase()).append(type == String.class ? " TEXT"
                            : type == float.class || type == double.class || type == Float.class || type == Double.class ? " REAL" : " INTEGER");
                } else if (DataSupport.class.isAssignableFrom(type)) {
                    sql.append(", ").append(foreignKey(type)).append(" INTEGER");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    // Adds the foreign key column a List field of another model needs, when the table lacks it.
    private static synchronized void ensureColumn(Class<?> modelClass, String column) {
        SQLiteDatabase db = database(modelClass);
        if (createdTables.contains(tableName(modelClass) + "." + column)) {
            return;
        }
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName(modelClass) + ")", null);
        boolean found = false;
        try {
            while (cursor.moveToNext()) {
                found |= column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (!found) {
            db.execSQL("ALTER TABLE " + tableName(modelClass) + " ADD COLUMN " + column + " INTEGER");
        }
        createdTables.add(tableName(modelClass) + "." + column);
    }
}
