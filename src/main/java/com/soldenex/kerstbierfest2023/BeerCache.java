/*
 * Holds Beer objects for the whole application, keyed by beer number, and falls back to
 * BeerDatabase on a miss. onCreate loads Config, records the instance used by the static get and
 * getContext, then opens the database and runs its update scripts.
 */
package com.soldenex.kerstbierfest2023;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldenex.kerstbierfest2023.Data.BeerDatabase;
import com.soldenex.kerstbierfest2023.Data.DBHelper;
import com.soldenex.kerstbierfest2023.Model.Beer;
import com.soldenex.kerstbierfest2023.Model.Config;

import java.util.HashMap;

public class BeerCache extends Application {

    public static final String LOG_TAG = "BeerCache";
    /**
     * Static, so add, get and clear all act on one map shared by the process.
     */
    private static HashMap<String, Beer> cache;
    private static BeerCache application;
    public BeerCache() {
        cache = new HashMap<>();
    }

    public static BeerCache get() {
        return application;
    }

    public void add(Beer _beer) {
        String key = _beer.number;
        cache.put(key, _beer);
    }

    public Beer get(String number) {
        Beer beer = cache.get(number);
        // A beer found in the database is returned but not added, so the next lookup for that
        // number reads the database again.
        if (beer == null) {
            // not in cache, get it from the database
            beer = BeerDatabase.getBeer(this, number);
        }
        return beer;
    }

    public void clear() {
        cache = new HashMap<>();
    }

    public static Context getContext() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
// initialize globals
        Config.loadConfig(this);
        // Until this runs, the static get and getContext return null.
        application = this;
// get the database
        SQLiteDatabase db = DBHelper.getDatabase(this);
        DBHelper.databaseUpdateScripts(this);
        int dbVersion = db.getVersion();
        Utility.log(LOG_TAG, "Database is at version " + dbVersion);
    }
}
