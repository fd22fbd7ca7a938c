package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Stand-in for LitePal 1.x's org.litepal.LitePal (no registry serves LitePal): initialize(Context) keeps the
 * application context; getDatabase() opens the app's SQLite file that org.litepal.crud.DataSupport stores in.
 */
public class LitePal {

    private static Context context;

    private static SQLiteDatabase database;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            File file = context.getDatabasePath("litepal.db");
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return database;
    }
}
