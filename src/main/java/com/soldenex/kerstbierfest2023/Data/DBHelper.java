/*
 * Owns the single SQLiteAssetHelper for the app's packaged database and the one SQLiteDatabase
 * handle that callers share. Callers reach that handle through getDatabase or getWritableDatabase,
 * which create the helper on first use. A per-table cache of column names, filled from the schema
 * by checkMap and extended by addCol, lets merges add columns for unseen JSON fields;
 * updateSimpleTable upserts one JSON object this way. databaseUpdateScripts applies numbered SQL
 * scripts from assets, each only once.
 */
package com.soldenex.kerstbierfest2023.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.Utility;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteAssetHelper {

    /**
     * Created lazily by three methods, of which only getInstance is synchronized.
     */
    private static DBHelper sInstance;
    private static SQLiteDatabase sDatabase;
    /**
     * Column names per table, created by the constructor. It stays null until the helper exists,
     * and checkMap treats that as no columns.
     */
    private static HashMap<String, ArrayList<String>> dbMap;

    private static final boolean LOGGING = false;
    private static final String LOG_TAG = DBHelper.class.getSimpleName();

    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the helper from holding an activity alive.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, Config.databaseName, null, Config.databaseVersion);
        dbMap = new HashMap<>();
    }

    public static SQLiteDatabase getDatabase(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        // Reopens only when nothing is open or the handle was closed; otherwise the current
        // handle, readable or writable, is returned as it is.
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sInstance.getReadableDatabase();
        }
        return sDatabase;
    }

    public static SQLiteDatabase getWritableDatabase(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        // A read-only handle is closed and reopened writable; an open writable handle stays, so
        // another thread's query on it goes on.
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sInstance.getWritableDatabase();
        } else if (sDatabase.isReadOnly()) {
            sDatabase.close();
            sDatabase = sInstance.getWritableDatabase();
        }
        return sDatabase;
    }

    /**
     * Clearing the field makes the next getDatabase or getWritableDatabase call reopen the
     * database.
     */
    public static void closeDatabase() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
    }

    private static ArrayList<String> getColumns(SQLiteDatabase db, String table) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        if (cursor.moveToFirst()) {
            do {
                columns.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        dbMap.put(table, columns);
        cursor.close();

        return columns;
    }

    /**
     * Reads the schema once per table and returns the cached list on later calls. That list stays
     * correct only if every ALTER TABLE is followed by addCol.
     */
    public static ArrayList<String> checkMap(SQLiteDatabase database, String table) {
        if (dbMap != null) {
            ArrayList<String> colList = dbMap.get(table);
            return colList == null ? getColumns(database, table) : colList;
        }
        return new ArrayList<>(0);
    }

    public static void updateSimpleTable(SQLiteDatabase database, JSONObject jsonObject, String tableName, String keyField) {
        String keyValue = "";
        ArrayList<String> colList = checkMap(database, tableName);
        String newField;

        try {
            Iterator<String> fields = jsonObject.keys();
            ContentValues cVal = new ContentValues();
            while (fields.hasNext()) {
                String field = fields.next();
                // All-digit keys such as "12" or "-3" are never added as columns and are skipped
                // below; every other unknown key becomes a TEXT column.
                if (colList.contains(field) || field.matches("^-?\\d+$")) {
                } else {
                    newField = "ALTER TABLE " + tableName + " ADD " + quoteIdentifier(field) + " TEXT NULL";
                    database.execSQL(newField);
                    addCol(tableName, field);
                    Utility.log(LOG_TAG, tableName + " " + field + " created");
                }

                String value = jsonObject.getString(field);
                if (field.matches("^-?\\d+$")) {
                    continue;
                } else if (field.equals(keyField)) {
                    // The key goes only into the WHERE clause, or into the values when inserting.
                    keyValue = jsonObject.getString(field);
                    continue;
                } else {
                    cVal.put(quoteIdentifier(field), value);
                }
            }
            // An object holding only the key is inserted as a bare row. If the key already exists,
            // the SQLException is logged and nothing changes.
            if (cVal.size() == 0) {
                cVal.put(keyField, keyValue);
                try {
                    database.insertOrThrow(tableName, null, cVal);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, tableName + " " + keyValue + " already exists", e);
                }
            } else if (database.update(tableName, cVal, keyField + " = ?", new String[]{keyValue}) == 0) {
                cVal.put(keyField, keyValue);
                database.insert(tableName, null, cVal);
            }
        } catch (JSONException e) {
            Utility.log(LOG_TAG, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Utility.log(LOG_TAG, "Database error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps the name in double quotes and doubles any inner quotes, so JSON keys with spaces or
     * reserved words can serve as column names.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Appends to the list cached for the table, so checkMap must have loaded that table first;
     * otherwise the lookup returns null.
     */
    public static void addCol(String table, String col) {
        ArrayList<String> colList = dbMap.get(table);
        colList.add(col);
        dbMap.put (table,colList);
    }

    /**
     * Runs the assets databases/<cityCode>_<databaseVersion>_1.sql, then _2.sql and so on in
     * order, recording each finished file name in preferences so it never runs twice. Files
     * already recorded are passed over. The loop stops at the first unrecorded name whose asset
     * reads as empty.
     */
    public static void databaseUpdateScripts(Context context) {
        String filePart = Config.cityCode + "_" + Config.databaseVersion + "_";
        Utility.log (LOG_TAG,"checking for scripts");
        SQLiteDatabase database = DBHelper.getDatabase (context);
        boolean finished = false;
        int i = 1;

        while (!finished) {
            String fileName = filePart + i + ".sql";
            if (!Utility.checkPreference(context, fileName)) {
                String sql = Utility.readFromAssets(context, "databases/" + fileName);
                Utility.log(LOG_TAG, "trying " + fileName);
                if ("".equals(sql)) {
                    finished = true;
                } else {
                    Utility.log (LOG_TAG,fileName + ": " + sql);
                    database.execSQL(sql);
                    // The marker is saved only after execSQL returns, so a script that throws is
                    // tried again next time.
                    Utility.saveToPreferences(context, fileName, "*today*");
                }
            } else {
                Utility.log(LOG_TAG, "already did " + fileName);
            }
            i++;
        }

    }
}
