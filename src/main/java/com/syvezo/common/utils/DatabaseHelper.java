/*
 * Owns the app's SQLite schema through ORMLite. It creates one table per model class, loading most
 * of those classes by name. It picks the taxi tables by substrings of the app package name. The
 * helper instance is cached from OpenHelperManager and kept until close. Raising DATABASE_VERSION
 * makes onUpgrade drop every known table and rerun onCreate, which rebuilds the schema and reloads
 * the city list, so stored rows are lost on any version change.
 */
package com.syvezo.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syvezo.common.WaybookApp;
import com.syvezo.common.model.PoiInfo;
import com.syvezo.common.model.Region;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String PACKAGE_NAME_MODEL_BUS = "com.syvezo.bus.model";
    private static final String PACKAGE_NAME_MODEL_BICYCLE = "com.syvezo.bicycle.model";
    private static final String PACKAGE_NAME_MODEL_TAXI = "com.syvezo.taxi.model";
    private static final String PACKAGE_NAME_MODEL_TAXI_PASSENGER = "com.syvezo.taxi.passenger.domain";
    private static final String PACKAGE_NAME_MODEL_ADVERT = "com.syvezo.advert.model";

    /**
     * These model classes are named as strings and loaded with Class.forName. Each must exist in
     * the built app, or onCreate and onUpgrade throw.
     */
    private static final String CLASS_NAME_BUS_LINE = "com.syvezo.bus.model.BusLine";
    private static final String CLASS_NAME_BUS_LINE_RECORD = "com.syvezo.bus.model.BusLineRecord";
    private static final String CLASS_NAME_BUS_STATION = "com.syvezo.bus.model.BusStation";
    private static final String CLASS_NAME_BUS_FAVORITE = "com.syvezo.bus.model.BusFavorite";
    private static final String CLASS_NAME_BICYCLE_STATION = "com.syvezo.bicycle.model.BicycleStation";
    private static final String CLASS_NAME_BICYCLE_FAVORITE = "com.syvezo.bicycle.model.BicycleFavorite";
    private static final String CLASS_NAME_TAXI_ORDER = "com.syvezo.taxi.model.TaxiOrderRecord";
    private static final String CLASS_NAME_TAXI_USER = "com.syvezo.taxi.model.TaxiUserInfo";
    private static final String CLASS_NAME_TAXI_HISTORY = "com.syvezo.taxi.passenger.domain.TaxiHistoryRecord";
    private static final String CLASS_NAME_ADVERT_INFO = "com.syvezo.advert.model.AdvertInfo";

    /**
     * name of the database file for your application
     */
    public static final String DATABASE_NAME = "waybook.db";

    /**
     * Changing this number triggers onUpgrade on the next open, which drops and recreates all
     * tables.
     */
    private static final int DATABASE_VERSION = 18;

    /**
     * Cache filled by getInstance and cleared by close.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Set by the constructor and read by onCreate and onUpgrade to choose the taxi tables. Both
     * run on an existing instance, so the value is set by then.
     */
    private static String APP_PACKAGE_NAME = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        APP_PACKAGE_NAME = context.getPackageName();
    }

    public static DatabaseHelper getInstance() {
        if (databaseHelper == null) {
            // OpenHelperManager builds the helper from the application instance and counts each
            // hand-out. close gives one back through releaseHelper.
            databaseHelper = OpenHelperManager.getHelper(WaybookApp.getInstance(),
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // createTableIfNotExists leaves existing tables untouched, so rerunning onCreate after
            // onUpgrade does not fail on a table that is already there.
            TableUtils.createTableIfNotExists(connectionSource, Region.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BUS_LINE));
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BUS_LINE_RECORD));
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BUS_STATION));
            TableUtils.createTableIfNotExists(connectionSource, PoiInfo.class);
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BUS_FAVORITE));
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BICYCLE_STATION));
            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_BICYCLE_FAVORITE));

            // Package names containing jiyuan get the taxi user and order tables. Those containing
            // xiangtan get the taxi history table, and all others get neither. jiyuan is tested
            // first, so a name with both substrings takes the first branch.
            if (APP_PACKAGE_NAME.contains("jiyuan")) {
                TableUtils.createTableIfNotExists(connectionSource,
                        Class.forName(CLASS_NAME_TAXI_USER));
                TableUtils.createTableIfNotExists(connectionSource,
                        Class.forName(CLASS_NAME_TAXI_ORDER));
            } else if (APP_PACKAGE_NAME.contains("xiangtan")) {
                TableUtils.createTableIfNotExists(connectionSource,
                        Class.forName(CLASS_NAME_TAXI_HISTORY));
            }

            TableUtils.createTableIfNotExists(connectionSource,
                    Class.forName(CLASS_NAME_ADVERT_INFO));

            // fill the freshly created tables with the city list
            CityManager.getInstance().loadCitiesToDB();
        } catch (ClassNotFoundException e) {
            // A missing model class or SQL error is rethrown unchecked, so opening the database
            // fails rather than continuing with missing tables.
            Log.e(DatabaseHelper.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true argument tells ORMLite to ignore errors, so a table that does not exist
            // does not stop the upgrade.
            TableUtils.dropTable(connectionSource, Region.class, true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BUS_LINE), true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BUS_LINE_RECORD), true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BUS_STATION), true);
            TableUtils.dropTable(connectionSource, PoiInfo.class, true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BUS_FAVORITE), true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BICYCLE_STATION), true);
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_BICYCLE_FAVORITE), true);

            if (APP_PACKAGE_NAME.contains("jiyuan") || APP_PACKAGE_NAME.contains("hangzhou")) {
                TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_TAXI_USER), true);
                TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_TAXI_ORDER), true);
            } else if (APP_PACKAGE_NAME.contains("xiangtan")) {
                TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_TAXI_HISTORY), true);
            }
            TableUtils.dropTable(connectionSource, Class.forName(CLASS_NAME_ADVERT_INFO), true);

            // Recreating after the drops restores every table and reloads the cities, leaving a
            // fresh database at the new version.
            onCreate(db, connectionSource);
        } catch (ClassNotFoundException e) {
            Log.e(DatabaseHelper.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        // The cache is cleared before releaseHelper. If the release closes this helper and
        // re-enters close, the null check fails, so the helper is not released twice.
        if (databaseHelper != null) {
            databaseHelper = null;
            OpenHelperManager.releaseHelper();
        }

        // The superclass close shuts the underlying database connection.
        super.close();
    }
}
