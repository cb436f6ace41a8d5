/*
 * Reads and writes the beer tables of the app's SQLite database and keeps them in step with a
 * server. Queries join each beer with the user's own row in userdata and the shared row in
 * ratings. makeBeer turns each result row into a Beer by column position, and fillBeers and
 * searchBeers gather those Beers into sorted maps. checkForUpdates decides whether a refresh is
 * due, and doUpdates fetches changes and merges them through parseData, adding columns when
 * needed. Rating uploads and downloads pass their replies through updateSimple into the ratings
 * table, writing through the shared static database field.
 */
package com.soldenex.kerstbierfest2023.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.soldenex.kerstbierfest2023.BeerCache;
import com.soldenex.kerstbierfest2023.DetailFragment;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.R;
import com.soldenex.kerstbierfest2023.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BeerDatabase {

    private static final boolean LOGGING = false;
    private static final String LOG_TAG = BeerDatabase.class.getSimpleName();
    /**
     * Shared handle that nearly every method reassigns from DBHelper; updateSimple writes through
     * whatever handle the last call stored.
     */
    private static SQLiteDatabase database;
    public static ArrayList<Beer> beerList;

    private static HashMap<Integer, Beer> beers;
    /**
     * Kept between calls together with parms: fillBeers reruns the last stored query and arguments
     * when its option is neither "status" nor "all".
     */
    private static String sql;
    private static String[] parms;

    private static final int BEER_FIELDS = 15;

    /**
     * Column order fixes the cursor indexes 0 to 15 that makeBeer reads. parseData also strips the
     * "B." prefixes from this list to get the column names it copies from the server, so changing
     * it changes both.
     */
    private static final String fieldList = "B.id, B.number, B.beer_NL, B.size, B.brewery_NL, B.alc, " +
            "B.note_NL, B.bon, B.color_NL, B.desc_NL, B.note_EN,  B.color_EN, B.desc_EN, " +
            "B.brewerydesc_EN, B.brewerydesc_NL, B.seq";

    /**
     * Read at indexes 16 to 18, after the sixteen beer columns.
     */
    private static final String userList = "U.status, U.rating, U.notes";

    /**
     * Read at indexes 19 and 20, last in every select.
     */
    private static final String ratingList = "R.rating, R.nbr";

    /**
     * Reads the cursor by position, so it needs the select order fieldList, userList, ratingList
     * that every query here uses. Because of the left joins, a beer with no user or rating row
     * still gives a row, with those joined columns NULL.
     */
    private static Beer makeBeer(Cursor cursor) {
        return new Beer(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getDouble(5),
                cursor.getString(6),
                cursor.getInt(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getInt(15),
                cursor.getString(16),
                cursor.getInt(17),
                cursor.getString(18),
                cursor.getDouble(19),
                cursor.getInt(20)
        );
    }

    /**
     * Returns null when no beer has the number; if the joins yield several rows, only the first is
     * read.
     */
    public static Beer getBeer(Context context, String beerNumber) {

        Beer beer = null;

        sql = "SELECT " + fieldList + ", " + userList + ", " + ratingList + " "
            + "FROM beers B "
            + "LEFT JOIN userdata U ON B.number = U.beerID "
            + "LEFT JOIN ratings R ON R.beerID = B.number "
            + "WHERE B.number = ?";

        database = DBHelper.getDatabase(context);
        Cursor cursor = database.rawQuery(sql, new String[]{ String.valueOf(beerNumber) });
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            beer = makeBeer(cursor);
        }
        cursor.close();
        return beer;
    }

    /**
     * Returns the value of the system row with code "year", or an empty string when there is none;
     * if several rows match, the loop leaves the last row's value.
     */
    public static String getYear(Context context) {

        String year = "";

        database = DBHelper.getDatabase(context);
        sql = "SELECT value FROM system WHERE code = ?";
        parms = new String[]{ "year" };
        try (Cursor cursor = database.rawQuery(sql, parms)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    year = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        }

        return year;

    }

    /**
     * CONFLICT_REPLACE makes the insert replace a row it conflicts with instead of failing.
     */
    public static void setYear(Context context, String year) {

        database = DBHelper.getWritableDatabase(context);
        ContentValues cVal = new ContentValues();
        cVal.put("code", "year");
        cVal.put("value", year);
        database.insertWithOnConflict("system", "code", cVal, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Builds a map whose key order is the display order. Each key ends with the four-digit seq,
     * preceded by a prefix chosen by sort: 1 name, 2 brewery, 3 colour in the current language, 4
     * alcohol, 5 average rating, and no prefix for any other value. Option "status" filters on the
     * user's status, while null or "all" takes every beer except number 999. Two beers that
     * produce the same key keep only the later one.
     */
    public static TreeMap<String, Beer> fillBeers(Context context, String option, String optionValue, int sort) {
        TreeMap<String, Beer> beers = new TreeMap<>();

        String userType = option != null ? option : "all";

        // Any other option reuses the previous query
        switch (userType) {
            case "status":
                // Value "N" means not marked "Y". This includes beers with no userdata row at all,
                // since the left join leaves their status NULL.
                if (optionValue.equals("N")) {
                    sql = "SELECT " + fieldList + ", " + userList + ", " + ratingList + " "
                        + "FROM beers B "
                        + "LEFT JOIN userdata U ON B.number = U.beerID "
                        + "LEFT JOIN ratings R ON R.beerID = B.number "
                        + "WHERE B.number <> '999' AND (U.status IS NULL OR U.status <> 'Y')";
                    parms = new String [] {};
                } else {
                    // Any other value must match the stored status exactly, so beers without a
                    // userdata row never appear.
                    sql = "SELECT " + fieldList + ", " + userList + ", " + ratingList + " "
                        + "FROM beers B "
                        + "LEFT JOIN userdata U ON B.number = U.beerID "
                        + "LEFT JOIN ratings R ON R.beerID = B.number "
                        + "WHERE U.status = ? AND B.number <> '999'";
                    parms = new String[] { optionValue };
                }
                break;
            case "all":
                sql = "SELECT " + fieldList + ", " + userList + ", " + ratingList + " "
                    + "FROM beers B "
                    + "LEFT JOIN userdata U ON B.number = U.beerID "
                    + "LEFT JOIN ratings R ON R.beerID = B.number "
                    + "WHERE B.number <> '999'";
                parms = null;
                break;
        }


        database = DBHelper.getDatabase(context);
        try (Cursor cursor = database.rawQuery(sql, parms)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    Beer beer = makeBeer(cursor);

                    // Zero-padding keeps numeric order in string order: seq 7 becomes "0007",
                    // which sorts before "0012".
                    String sortField = String.format("%04d",beer.seq);
                    switch (sort) {
                        case 5:
                            if (beer.averageRating > 0) {
                                // Inverts the average so higher ratings sort first: 7.5 gives
                                // round(100 - 75) = 25, key "025" plus seq, which comes ahead of
                                // 6.0 with its key "040".
                                long rating = Math.round(100-beer.averageRating*10);
                                String ratingField = String.format("%03d",rating);
                                sortField = ratingField + sortField;
                            } else {
                                // An empty key drops unrated beers from this sort altogether,
                                // through the check below.
                                sortField = "";
                            }
                            break;
                        case 4:
                            // Alcohol in hundredths: 8.5 gives 850, key "00850" plus seq, so
                            // percentages compare numerically.
                            long alc = Math.round(beer.alc * 100);
                            sortField = String.format("%05d",alc) + sortField;
                            break;
                        case 3:
                            // Text prefixes sort by String.compareTo, which is case-sensitive, so
                            // uppercase names come before lowercase ones.
                            String type = Config.language.equals("en") ? beer.color_EN : beer.color_NL;
                            sortField = type + sortField;
                            break;
                        case 2:
                            sortField = beer.brewery_NL + sortField;
                            break;
                        case 1:
                            sortField = beer.beer_NL + sortField;
                            break;
                    }
                    if (!"".equals(sortField)) {
                        beers.put(sortField, beer);
                    }
                } while (cursor.moveToNext());
            }
        }

        return beers;
    }

    /**
     * Matches the text anywhere in brewery, name, Dutch and English description, and notes. Each
     * of the six placeholders gets the same %text% pattern, so % or _ in the input act as
     * wildcards. Results are keyed by number, and unlike fillBeers, beer 999 is not excluded.
     */
    public static TreeMap<String, Beer> searchBeers(FragmentActivity activity, String searchParm) {

        TreeMap<String, Beer> beers = new TreeMap<>();

        database = DBHelper.getDatabase(activity);
        sql = "SELECT " + fieldList + ", " + userList + ", " + ratingList + " "
            + "FROM beers B "
            + "LEFT JOIN userdata U ON B.number = U.beerID "
            + "LEFT JOIN ratings R ON R.beerID = B.number "
            + "WHERE (";
        sql += "B.brewery_NL LIKE ?";
        sql += " OR B.beer_NL LIKE ?";
        sql += " OR B.desc_NL LIKE ?";
        sql += " OR B.desc_EN LIKE ?";
        sql += " OR B.note_NL like ?";
        sql += " OR B.note_EN like ?";
        sql += ")";
        String searchValue = '%' + searchParm + '%';

        try (Cursor cursor = database.rawQuery(sql, new String[]{searchValue, searchValue, searchValue, searchValue, searchValue, searchValue})) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    Beer beer = makeBeer(cursor);
                    beers.put(beer.number, beer);
                } while (cursor.moveToNext());
            }
        }

        return beers;
    }

    /**
     * COUNT(*) always yields one row, so the initial -1 is always overwritten.
     */
    public static int beerCount(Context context) {

        database = DBHelper.getDatabase(context);

        int beerCount = -1;
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM beers", new String[] {});
        cursor.moveToFirst();
        beerCount = cursor.getInt(0);
        Utility.log(LOG_TAG, "Database has " + beerCount + " rows");
        cursor.close();

        return beerCount;
    }

    /**
     * Stores the user's rating in userdata keyed by beerID, adding status and notes only when they
     * are non-empty. With doUpload, the rating is sent and the "ratings" array in the server's
     * reply is written into the ratings table.
     */
    public static void updateUserData (DetailFragment fragment, Beer beer, boolean doUpload) {

        database = DBHelper.getWritableDatabase(fragment.getContext());
        ContentValues cV = new ContentValues();
        cV.put("beerID", beer.number);
        cV.put("rating", beer.userRating);
        if (!"".equals(beer.userStatus)) {
            cV.put("status", beer.userStatus);
        }
        if (!"".equals(beer.userNotes)) {
            cV.put("notes", beer.userNotes);
        }
        database.insertWithOnConflict("userdata", "beerID", cV, SQLiteDatabase.CONFLICT_REPLACE);

        if (doUpload) {
            // Returns an empty string when no device UUID is set; the JSON parse below rejects it
            // and logs the error.
            String jsonResult = uploadRating(beer);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonResult);
            } catch (JSONException e) {
                Utility.log(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
            String[] ratings = Utility.getJSONArray(jObj, "ratings");

            // Runs through the static database field, which was set to a writable handle at the
            // start of this method.
            updateSimple(ratings, "ratings", "beerID");
        }
    }

    /**
     * Requests beer changes since lastUpdate. The device id is sent only when a UUID exists; date,
     * version and info are always sent.
     */
    private static String getData(String lastUpdate) {
        String uploadURL = Config.serverURL + "kerst.php";

        Uri uploadURI = Config.UUID != null
            ? Uri.parse(uploadURL).buildUpon()
                .appendQueryParameter("date", lastUpdate)
                .appendQueryParameter("device",Config.UUID)
                .appendQueryParameter("version", "6")
                .appendQueryParameter("info", Config.deviceInfo)
                .build()
            : Uri.parse(uploadURL).buildUpon()
                .appendQueryParameter("date", lastUpdate)
                .appendQueryParameter("version", "6")
                .appendQueryParameter("info", Config.deviceInfo)
                .build();

        return BeerClient.getJSONFromServer(uploadURI);
    }

    /**
     * Upserts each beer by number, adding any missing column as TEXT. Returns false when the reply
     * or an entry fails to parse.
     */
    private static boolean parseData(Context context, String beerList) {
        database = DBHelper.getWritableDatabase(context);

        boolean updated = false;
        boolean parsed = true;
        String tableName = "beers";
        String keyValue = "";

        // Turns "B.id" into "id" and so on; trim removes the spaces that split leaves after each
        // comma.
        String[] fieldNames = fieldList.split(",");
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i]=fieldNames[i].trim();
            if (fieldNames[i].startsWith("B.")) {
                int firstDot = fieldNames[i].indexOf(".");
                fieldNames[i] = fieldNames[i].substring(firstDot + 1);
            }
        }

        String[] stringArray;
        // An empty reply gives no entries, and the method then reports success without writing
        // anything.
        if ("".equals(beerList) || beerList == null) {
            stringArray = new String[0];
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(beerList);
            } catch (JSONException e) {
                parsed = false;
                Utility.log(LOG_TAG, e.getMessage());
                Utility.log(LOG_TAG, beerList);
                e.printStackTrace();
            }
            stringArray = Utility.getJSONArray(jsonObject, "beers");
        }
        String newField;
        ContentValues cVal = new ContentValues();
        // Cached column list for beers, the same list DBHelper.addCol extends, so each missing
        // column is altered in only once while the cache lives.
        ArrayList<String> colList = DBHelper.checkMap(database, tableName);
        if (stringArray.length > 0) {
            try {
                for (String object : stringArray) {
                    if (!("".equals(object) || "null".equals(object) || object == null)) {
                        JSONObject jsonBeer = new JSONObject(object);

                        // getString throws when an entry lacks any listed field. That ends the
                        // whole loop and makes the method return false, while entries processed
                        // before it stay written.
                        for (String field : fieldNames) {
                            if (!colList.contains(field)) {
                                newField = "ALTER TABLE " + tableName + " ADD " + field + " TEXT NULL";
                                database.execSQL(newField);
                                DBHelper.addCol(tableName, field);
                                Utility.log(LOG_TAG, tableName + " " + field + " created");
                            }

                            String value = jsonBeer.getString(field);
                            if (field.equals("number")) {
                                // number is the key: it is used in the WHERE clause and put into
                                // the values only for an insert.
                                keyValue = jsonBeer.getString("number");
                                continue;
                            }
                            cVal.put(field, value);
                        }
                    }

                    // The values are kept between entries, so skipped entries repeat the last update
                    if (cVal.size() > 0
                        && database.update(tableName, cVal, "number = ?", new String[]{keyValue}) == 0) {
                        cVal.put("number", keyValue);
                        database.insert(tableName, null, cVal);
                        // Kept values must not carry this number into the next entry's update.
                        cVal.remove("number");
                    }
                    // Set for every entry, skipped ones included, so any non-empty list clears
                    // BeerCache.
                    updated = true;
                }
            } catch (JSONException e) {
                parsed = false;
                Utility.log(Log.ERROR, LOG_TAG, e.getMessage());
                e.printStackTrace();
            }

            if (updated) {
                BeerCache.get().clear();
            }
        }

        // Reports parsing, not whether any row changed, so doUpdates treats a well-formed reply
        // with no beers as a successful update.
        return parsed;
    }

    /**
     * Returns the date to ask the server for changes since, or an empty string when no update is
     * due. Without a stored date, the bundled Config.databaseDate is used. Otherwise the update is
     * skipped when fewer days than days_between_updates have passed and the build is no newer than
     * the last recorded one. With a 7-day setting, 3 days and the same build return ""; a newer
     * build updates at once.
     */
    public static String checkForUpdates(Context context) {
        String lastUpdate = Utility.readFromPreferences(context, "last_update", "");
        int lastBuild = Utility.readFromPreferences(context, "last_build", 1);
        int interval = 0;
        if ("".equals(lastUpdate)) {
            lastUpdate = Config.databaseDate;
        } else {
            interval = Utility.daysFromToday(lastUpdate);
            Log.d (LOG_TAG, interval + " days since last update");
            if (interval < context.getResources().getInteger(R.integer.days_between_updates)
                    && Config.buildNumber <= lastBuild) {
                lastUpdate = "";
            }
        }
        return lastUpdate;
    }

    /**
     * Only a successful parse stores the marker "*today*" and the current build, which
     * checkForUpdates reads next time. An empty reply leaves both unchanged, so the next check
     * retries.
     */
    public static boolean doUpdates(Context context, String lastUpdate) {

        String beerList = getData(lastUpdate);
        boolean updated;
        if ("".equals(beerList) || beerList == null) {
            updated = false;
        } else {
            updated = parseData(context, beerList);
        }
        if (updated) {
            Utility.saveToPreferences (context, "last_update", "*today*");
            Utility.saveToPreferences (context, "last_build", Config.buildNumber);
        }

        return updated;
    }

    /**
     * Writes each JSON entry into table what, keyed on keyField, through
     * DBHelper.updateSimpleTable, skipping entries that are empty, "false" or "null". A malformed
     * entry throws out of the loop, so later entries are not written.
     */
    public static void updateSimple(String[] stringArray, String what, String keyField) {

        if (stringArray.length > 0) {
            try {
                for (String object : stringArray) {
                    if ("".equals(object) || "false".equals(object) || "null".equals(object))
                        continue;
                    JSONObject jsonObject = new JSONObject(object);
                    DBHelper.updateSimpleTable(database, jsonObject, what, keyField);
                }
            } catch (JSONException e) {
                Utility.log(LOG_TAG,e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one rating for this device. Without a UUID nothing is sent and the empty string is
     * returned.
     */
    private static String uploadRating(Beer beer) {
        String results = "";
        if (Config.UUID != null) {
            Uri uploadURI = Uri.parse(Config.serverURL + "setkerst.php").buildUpon()
                    .appendQueryParameter("beerID", beer.number)
                    .appendQueryParameter("uuid", Config.UUID)
                    .appendQueryParameter("rating", String.valueOf(beer.userRating))
                    .appendQueryParameter("version", "6")
                    .build();

            results = BeerClient.getJSONFromServer(uploadURI);
        }
        return results;
    }

    /**
     * With a UUID, posts every userdata beerID and rating as JSON in the query string; without
     * one, only fetches ratings. The raw reply goes back to the caller unparsed.
     */
    public static String uploadAllRatings(Context context) {

        String results;
        String ratingJson = Utility.tableToJSON(context, "userdata", "beerID, rating", "");

        Uri uploadURI = Config.UUID == null
                ? Uri.parse(Config.serverURL + "getkerst.php").buildUpon()
                        .appendQueryParameter("version", "6")
                        .build()
                : Uri.parse(Config.serverURL + "postkerst.php").buildUpon()
                        .appendQueryParameter("json", ratingJson)
                        .appendQueryParameter("uuid", Config.UUID)
                        .appendQueryParameter("version", "6")
                        .build();
        results = BeerClient.getJSONFromServer(uploadURI);

        return results;
    }

    /**
     * Without a UUID nothing is fetched, and the empty string fails to parse, so the JSON error is
     * logged. This method writes through the shared database field without fetching a handle
     * itself, so an earlier call here must have set one.
     */
    public static void getAllRatings() {
        String jsonResult = "";
        if (Config.UUID != null) {
            Uri downloadURI = Uri.parse(Config.serverURL + "getkerst.php");
            jsonResult = BeerClient.getJSONFromServer(downloadURI);
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonResult);
        } catch (JSONException e) {
            Utility.log(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        String[] ratings = Utility.getJSONArray(jObj, "ratings");
        updateSimple(ratings, "ratings", "beerID");
    }

    public static void clearUserData(Context context) {
        // An empty where clause adds no WHERE, so every row is deleted and the user's statuses,
        // ratings and notes are lost.
        database = DBHelper.getWritableDatabase(context);
        int count = database.delete("userdata", "", new String[] {});
        Utility.log(LOG_TAG, "delete attempted " + count);
    }

    /**
     * Empties beers and ratings but keeps userdata, so the user's entries remain for beers that
     * are loaded again.
     */
    public static void clearBeerData(Context context) {
        database = DBHelper.getWritableDatabase(context);
        int count = database.delete("beers", "", new String[] {});
        Utility.log(LOG_TAG,"clear beers " + count);
        count = database.delete("ratings", "", new String[] {});
        Utility.log(LOG_TAG,"clear ratings " + count);
    }
}
