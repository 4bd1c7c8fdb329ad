/*
 * Builds and migrates a local SQLite database with tables for usage events and their attributes,
 * map objects, users, features, tags, messages and timestamps. On a fresh install onCreate creates
 * every table directly in its version-13 shape and seeds the tag table through insertDefaultTags.
 * On an older install onUpgrade runs a chain of numbered steps in ascending order, each guarded by
 * the same old/new version test, so any starting version reaches the current schema. Many steps
 * add columns that an earlier step in the same chain may already have created, so they go through
 * execSQLWithoutFailingOnDuplicateColumns, which ignores only SQLite "duplicate" errors and
 * rethrows all others.
 */
package com.elbedor.android.lib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elbedor.android.lib.Logger;

/**
 * Subclass of SQLiteOpenHelper: the framework calls onCreate when the file has no schema version
 * yet and onUpgrade when the stored version is lower than DB_VERSION, and it stores DB_VERSION
 * after either returns normally.
 */
public class HubDbOpenHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private database directory; changing it makes the
     * helper open a new, empty database instead of migrating the existing one.
     */
    private final static String DB_NAME = "hub.sqlite";
    /**
     * Current schema version. Raising it makes the framework call onUpgrade with the stored
     * version as oldVersion, so a new guarded block must be added at the end of onUpgrade, and
     * onCreate must produce the same schema, because fresh installs never run the upgrade steps.
     */
    private final static int DB_VERSION = 13;

    /**
     * Only records the name and version; the null cursor factory selects the framework's default
     * cursors, and the file is not opened or created until a database is first requested from the
     * helper.
     */
    public HubDbOpenHelper(final Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates the full current schema in one go; the framework stamps version 13 afterwards, so
     * none of the onUpgrade steps ever run on a database created here.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The null checks keep the log line from throwing; when db is null only this line runs and
        // no table is created.
        Logger.i("onCreate:  " + (db == null ? "null" : db.getPath()) + " version: " + (db == null ? "null" : db.getVersion()));
        if (db != null) {
            // The framework already wraps onCreate in a transaction, so this one is nested inside
            // it; all the CREATE and INSERT statements below belong together.
            db.beginTransaction();
            try {
                // Event rows; attribute rows in the next table point back to them through
                // eventUuid matching uuid, which is a plain text column with no foreign key. Both
                // tables carry createDate, modifyDate and syncDate as NOT NULL integers, so every
                // insert must supply all three.
                db.execSQL("CREATE TABLE IF NOT EXISTS userusageEvent (" +
                        "_id INTEGER PRIMARY KEY," +
                        "uuid TEXT NOT NULL," +
                        "eventName TEXT NOT NULL," +
                        "eventTime INTEGER NOT NULL," +
                        "appPackageName TEXT NOT NULL," +
                        "appVersionCode INTEGER NOT NULL," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS userusageEventAttribute (" +
                        "_id INTEGER PRIMARY KEY," +
                        "eventUuid TEXT NOT NULL," +
                        "attrName TEXT NOT NULL," +
                        "attrValue TEXT NOT NULL," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Same column list, in the same order, as the table rebuilt in upgrade step 7; the
                // columns from note to dataSourceMap are added by steps 10 and 12 for databases
                // that predate the rebuild, so a new column here needs a matching ALTER step in
                // onUpgrade.
                db.execSQL("CREATE TABLE IF NOT EXISTS mapObject (" +
                        "_id INTEGER PRIMARY KEY," +
                        "hubId INTEGER," +
                        "uniqueId INTEGER, " +
                        "addressId_deprecated INTEGER, " +
                        "wikiId_deprecated INTEGER, " +
                        "privateAuthorId INTEGER, " +
                        "modelVersion INTEGER, " +
                        "name TEXT," +
                        "latitude REAL," +
                        "longitude REAL," +
                        "mabObjType INTEGER," +
                        "categoryId INTEGER," +
                        "nameEn TEXT," +
                        "nameDe TEXT," +
                        "nameFr TEXT, " +
                        "nameEs TEXT, " +
                        "nameIt TEXT, " +
                        "phone TEXT, " +
                        "website TEXT, " +
                        "openingHours TEXT, " +
                        "street TEXT, " +
                        "score REAL, " +
                        "wikiScore REAL, " +
                        "locationDescription TEXT, " +
                        "locationDescriptionEn TEXT, " +
                        "locationDescriptionDe TEXT, " +
                        "locationDescriptionFr TEXT, " +
                        "locationDescriptionEs TEXT, " +
                        "locationDescriptionIt TEXT, " +
                        "locationDescriptionGlobal TEXT, " +
                        "locationDescriptionGlobalEn TEXT, " +
                        "locationDescriptionGlobalDe TEXT, " +
                        "locationDescriptionGlobalFr TEXT, " +
                        "locationDescriptionGlobalEs TEXT, " +
                        "locationDescriptionGlobalIt TEXT, " +
                        "bookingId INTEGER, " +
                        "bookingPriceMin REAL, " +
                        "bookingPriceMax REAL, " +
                        "bookingUrl TEXT, " +
                        "bookingCurrency TEXT, " +
                        "bookingRating REAL, " +
                        "bookingReviewsNumber INTEGER, " +
                        "bookingReviewsScore REAL, " +
                        "saved INTEGER, " +

                        "note TEXT, " +
                        "onlineCategoyIds TEXT, " +
                        "address TEXT, " +
                        "city TEXT, " +
                        "state TEXT, " +
                        "countryCode TEXT, " +
                        "priceLevel INTEGER, " +
                        "twitter TEXT, " +
                        "facebook TEXT, " +
                        "gygId TEXT, " +
                        "reservations INTEGER, " +
                        "creditCards INTEGER, " +
                        "outdoorSeats INTEGER, " +
                        "parking INTEGER, " +
                        "streetParking INTEGER, " +
                        "valetParking INTEGER, " +
                        "wifi INTEGER, " +
                        "music INTEGER, " +
                        "coatcheck INTEGER, " +
                        "restroom INTEGER, " +
                        "wheelchairAccessible INTEGER, " +
                        "wifiInfo INTEGER, " +
                        "dataSourceMap INTEGER, " +

                        "deleted INTEGER NOT NULL," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Same definition as upgrade step 2, already including userAdId and timezone,
                // which steps 9 and 13 add for older databases.
                db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
                        "_id INTEGER PRIMARY KEY," +
                        "user_hub_id INTEGER," +
                        "name TEXT," +
                        "about TEXT," +
                        "website TEXT," +
                        "location TEXT," +
                        "gender INTEGER," +
                        "standardPicture INTEGER," +
                        "picUrlPreview TEXT," +
                        "picUrlLarge TEXT," +
                        "authenticated INTEGER," +
                        "meta TEXT," +
                        "email TEXT," +
                        "phone TEXT," +
                        "noOfDevices INTEGER," +
                        "userAdId TEXT," +
                        "self INTEGER," +
                        "timezone INTEGER," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "deleted INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Key/value rows where a key can hold a number, a string or both; only key and the
                // bookkeeping columns are required.
                db.execSQL("CREATE TABLE IF NOT EXISTS feature (" +
                        "_id INTEGER PRIMARY KEY," +
                        "key TEXT NOT NULL," +
                        "numberValue INTEGER," +
                        "stringValue TEXT," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "deleted INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Column order matters: insertDefaultTags uses INSERT ... VALUES without a column
                // list, so its 15 values map to these 15 columns by position.
                db.execSQL("CREATE TABLE IF NOT EXISTS tag (" +
                        "_id INTEGER PRIMARY KEY," +
                        "tag_id INTEGER NOT NULL," +
                        "type INTEGER NOT NULL," +
                        "image_name TEXT," +
                        "name_en TEXT NOT NULL," +
                        "name_de TEXT," +
                        "name_es TEXT," +
                        "name_fr TEXT," +
                        "name_it TEXT," +
                        "selected INTEGER NOT NULL, " +
                        "update_source INTEGER DEFAULT -1," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "deleted INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Must follow the CREATE of tag and come before the transaction is marked
                // successful, because the seed rows are written into the table just created.
                insertDefaultTags(db);
                // Same definition as upgrade step 6, already containing the columns that steps 7
                // and 11 add with ALTER TABLE.
                db.execSQL("CREATE TABLE IF NOT EXISTS message (" +
                        "_id INTEGER PRIMARY KEY," +
                        "user_id INTEGER NOT NULL," +
                        "message_id INTEGER NOT NULL," +
                        "trigger_id INTEGER," +
                        "type INTEGER NOT NULL," +
                        "title_en TEXT," +
                        "title_de TEXT," +
                        "title_fr TEXT," +
                        "title_it TEXT," +
                        "title_es TEXT," +
                        "sub_title_en TEXT," +
                        "sub_title_de TEXT," +
                        "sub_title_fr TEXT," +
                        "sub_title_it TEXT," +
                        "sub_title_es TEXT," +
                        "bg_color TEXT," +
                        "bg_image_url TEXT," +
                        "feedback_url_en TEXT," +
                        "feedback_url_de TEXT," +
                        "feedback_url_fr TEXT," +
                        "feedback_url_it TEXT," +
                        "feedback_url_es TEXT," +
                        "badge_en TEXT," +
                        "badge_de TEXT," +
                        "badge_fr TEXT," +
                        "badge_it TEXT," +
                        "badge_es TEXT," +
                        "text_en TEXT," +
                        "text_de TEXT," +
                        "text_fr TEXT," +
                        "text_it TEXT," +
                        "text_es TEXT," +
                        "url TEXT," +
                        "liked INTEGER NOT NULL," +
                        "locationDescriptionEn TEXT, " +
                        "locationDescriptionDe TEXT, " +
                        "locationDescriptionFr TEXT, " +
                        "locationDescriptionEs TEXT, " +
                        "locationDescriptionIt TEXT, " +
                        "opened INTEGER NOT NULL," +
                        "opened_on INTEGER," +
                        "seen_on INTEGER," +
                        "tag_ids TEXT," +
                        "unique_ids TEXT," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "deleted INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Holds one timestamp value per table name; table_name may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS timestamp (" +
                        "_id INTEGER PRIMARY KEY," +
                        "table_name TEXT," +
                        "timestamp INTEGER NOT NULL," +
                        "createDate INTEGER NOT NULL," +
                        "modifyDate INTEGER NOT NULL," +
                        "deleted INTEGER NOT NULL," +
                        "syncDate INTEGER NOT NULL)");
                // Reached only when every statement above succeeded; without this call
                // endTransaction would roll back the whole schema.
                db.setTransactionSuccessful();
            } catch (SQLException sqle) {
                // The exception is logged and not rethrown, so onCreate returns normally to the
                // framework even when a statement failed.
                Logger.e("SqlException while executeSqlScript: " + sqle.getMessage(), sqle);
            } finally {
                // Runs on success and on failure so the nested transaction is always closed before
                // onCreate returns.
                db.endTransaction();
            }
        }
    }

    /**
     * Every block tests oldVersion < N and newVersion >= N for N from 2 to 13, so an upgrade from
     * 6 to 13 runs the blocks for 7 through 13 in order, and an upgrade from 1 runs all twelve. No
     * transaction is opened here; the framework's transaction around onUpgrade covers all steps,
     * and an exception thrown from any step leaves the stored version at oldVersion.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.i("onUpgrade: oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Step 2 creates the user table in its current full shape, including columns that later
        // steps add for databases that already had this table.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS user (" +
                    "_id INTEGER PRIMARY KEY," +
                    "user_hub_id INTEGER," +
                    "name TEXT," +
                    "about TEXT," +
                    "website TEXT," +
                    "location TEXT," +
                    "gender INTEGER," +
                    "standardPicture INTEGER," +
                    "picUrlPreview TEXT," +
                    "picUrlLarge TEXT," +
                    "authenticated INTEGER," +
                    "meta TEXT," +
                    "email TEXT," +
                    "phone TEXT," +
                    "noOfDevices INTEGER," +
                    "userAdId TEXT," +
                    "self INTEGER," +
                    "timezone INTEGER," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "deleted INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
        }
        // Step 3 adds the feature table in the same shape onCreate uses.
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS feature (" +
                    "_id INTEGER PRIMARY KEY," +
                    "key TEXT NOT NULL," +
                    "numberValue INTEGER," +
                    "stringValue TEXT," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "deleted INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
        }
        // Step 4 expects userusageEvent and userusageEventAttribute to exist already, since no
        // block here creates them. SQLite only accepts a new NOT NULL column when it has a
        // non-null default, hence DEFAULT 0; the UPDATE that follows then replaces that 0 with
        // each row's createDate.
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL("ALTER TABLE userusageEvent ADD COLUMN modifyDate INTEGER NOT NULL DEFAULT 0");
            db.execSQL("UPDATE userusageEvent SET modifyDate=createDate");
            db.execSQL("ALTER TABLE userusageEventAttribute ADD COLUMN modifyDate INTEGER NOT NULL DEFAULT 0");
            db.execSQL("UPDATE userusageEventAttribute SET modifyDate=createDate");
        }
        // Step 5 creates tag with update_source already present, which is why step 7's ALTER for
        // that column must tolerate a duplicate.
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS tag (" +
                    "_id INTEGER PRIMARY KEY," +
                    "tag_id INTEGER NOT NULL," +
                    "type INTEGER NOT NULL," +
                    "image_name TEXT," +
                    "name_en TEXT NOT NULL," +
                    "name_de TEXT," +
                    "name_es TEXT," +
                    "name_fr TEXT," +
                    "name_it TEXT," +
                    "selected INTEGER NOT NULL, " +
                    "update_source INTEGER DEFAULT -1," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "deleted INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
            // Seeds the 21 default tags right after the table is created, as onCreate does.
            insertDefaultTags(db);
        }
        // Step 6 creates message with tag_ids, unique_ids, trigger_id, seen_on, opened_on, the
        // text_ columns and the locationDescription columns already in place, so on this path
        // steps 7 and 11 only meet duplicate-column errors.
        if (oldVersion < 6 && newVersion >= 6) {
            db.execSQL("CREATE TABLE IF NOT EXISTS message (" +
                    "_id INTEGER PRIMARY KEY," +
                    "user_id INTEGER NOT NULL," +
                    "message_id INTEGER NOT NULL," +
                    "trigger_id INTEGER," +
                    "type INTEGER NOT NULL," +
                    "title_en TEXT," +
                    "title_de TEXT," +
                    "title_fr TEXT," +
                    "title_it TEXT," +
                    "title_es TEXT," +
                    "sub_title_en TEXT," +
                    "sub_title_de TEXT," +
                    "sub_title_fr TEXT," +
                    "sub_title_it TEXT," +
                    "sub_title_es TEXT," +
                    "bg_color TEXT," +
                    "bg_image_url TEXT," +
                    "feedback_url_en TEXT," +
                    "feedback_url_de TEXT," +
                    "feedback_url_fr TEXT," +
                    "feedback_url_it TEXT," +
                    "feedback_url_es TEXT," +
                    "badge_en TEXT," +
                    "badge_de TEXT," +
                    "badge_fr TEXT," +
                    "badge_it TEXT," +
                    "badge_es TEXT," +
                    "text_en TEXT," +
                    "text_de TEXT," +
                    "text_fr TEXT," +
                    "text_it TEXT," +
                    "text_es TEXT," +
                    "url TEXT," +
                    "liked INTEGER NOT NULL," +
                    "locationDescriptionEn TEXT, " +
                    "locationDescriptionDe TEXT, " +
                    "locationDescriptionFr TEXT, " +
                    "locationDescriptionEs TEXT, " +
                    "locationDescriptionIt TEXT, " +
                    "opened INTEGER NOT NULL," +
                    "opened_on INTEGER," +
                    "seen_on INTEGER," +
                    "tag_ids TEXT," +
                    "unique_ids TEXT," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "deleted INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
            // Timestamp table in the same shape as in onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS timestamp (" +
                    "_id INTEGER PRIMARY KEY," +
                    "table_name TEXT," +
                    "timestamp INTEGER NOT NULL," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "deleted INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
        }
        // Step 7 first adds message and tag columns, then rebuilds mapObject by renaming it,
        // creating the new table and copying rows across, and finally adds the message text
        // columns.
        if (oldVersion < 7 && newVersion >= 7) {
            // Performs the same catch-and-check as execSQLWithoutFailingOnDuplicateColumns,
            // written out inline.
            try {
                db.execSQL("ALTER TABLE message ADD COLUMN tag_ids TEXT");
            } catch (SQLiteException sqle) {
                String message = sqle.getMessage();
                // Matching is case-insensitive on the message text; a null message or any other
                // error is rethrown and aborts the whole upgrade.
                if (message != null && message.toLowerCase().contains("duplicate")) {
                    // nothing to do
                } else {
                    throw sqle;
                }
            }
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN unique_ids TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN trigger_id INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN seen_on INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN opened_on INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE tag ADD COLUMN update_source INTEGER DEFAULT -1");
            // Renaming first frees the name mapObject, so the CREATE TABLE IF NOT EXISTS below
            // really creates the new table instead of being skipped.
            db.execSQL("ALTER TABLE mapObject RENAME TO mapObject_TMP");
            // The rebuilt table has the same columns as in onCreate, including the note to
            // dataSourceMap columns that steps 10 and 12 later try to add again.
            db.execSQL("CREATE TABLE IF NOT EXISTS mapObject (" +
                    "_id INTEGER PRIMARY KEY," +
                    "hubId INTEGER," +
                    "uniqueId INTEGER, " +
                    "addressId_deprecated INTEGER, " +
                    "wikiId_deprecated INTEGER, " +
                    "privateAuthorId INTEGER, " +
                    "modelVersion INTEGER, " +
                    "name TEXT," +
                    "latitude REAL," +
                    "longitude REAL," +
                    "mabObjType INTEGER," +
                    "categoryId INTEGER," +
                    "nameEn TEXT," +
                    "nameDe TEXT," +
                    "nameFr TEXT, " +
                    "nameEs TEXT, " +
                    "nameIt TEXT, " +
                    "phone TEXT, " +
                    "website TEXT, " +
                    "openingHours TEXT, " +
                    "street TEXT, " +
                    "score REAL, " +
                    "wikiScore REAL, " +
                    "locationDescription TEXT, " +
                    "locationDescriptionEn TEXT, " +
                    "locationDescriptionDe TEXT, " +
                    "locationDescriptionFr TEXT, " +
                    "locationDescriptionEs TEXT, " +
                    "locationDescriptionIt TEXT, " +
                    "locationDescriptionGlobal TEXT, " +
                    "locationDescriptionGlobalEn TEXT, " +
                    "locationDescriptionGlobalDe TEXT, " +
                    "locationDescriptionGlobalFr TEXT, " +
                    "locationDescriptionGlobalEs TEXT, " +
                    "locationDescriptionGlobalIt TEXT, " +
                    "bookingId INTEGER, " +
                    "bookingPriceMin REAL, " +
                    "bookingPriceMax REAL, " +
                    "bookingUrl TEXT, " +
                    "bookingCurrency TEXT, " +
                    "bookingRating REAL, " +
                    "bookingReviewsNumber INTEGER, " +
                    "bookingReviewsScore REAL, " +
                    "saved INTEGER, " +

                    "note TEXT, " +
                    "onlineCategoyIds TEXT, " +
                    "address TEXT, " +
                    "city TEXT, " +
                    "state TEXT, " +
                    "countryCode TEXT, " +
                    "priceLevel INTEGER, " +
                    "twitter TEXT, " +
                    "facebook TEXT, " +
                    "gygId TEXT, " +
                    "reservations INTEGER, " +
                    "creditCards INTEGER, " +
                    "outdoorSeats INTEGER, " +
                    "parking INTEGER, " +
                    "streetParking INTEGER, " +
                    "valetParking INTEGER, " +
                    "wifi INTEGER, " +
                    "music INTEGER, " +
                    "coatcheck INTEGER, " +
                    "restroom INTEGER, " +
                    "wheelchairAccessible INTEGER, " +
                    "wifiInfo INTEGER, " +
                    "dataSourceMap INTEGER, " +

                    "deleted INTEGER NOT NULL," +
                    "createDate INTEGER NOT NULL," +
                    "modifyDate INTEGER NOT NULL," +
                    "syncDate INTEGER NOT NULL)");
            // Copies every old row and keeps its _id. The old table must have poiId, addressId and
            // wikiId, or the statement fails. poiId moves to uniqueId, addressId and wikiId move
            // to the _deprecated columns, and columns with no old equivalent get NULL. Columns
            // left out of the list (note through dataSourceMap) also end up NULL because they have
            // no default.
            db.execSQL("INSERT INTO mapObject (" +
                    "_id," +
                    "hubId," +
                    "uniqueId," +
                    "addressId_deprecated," +
                    "wikiId_deprecated," +
                    "privateAuthorId," +
                    "modelVersion," +
                    "name," +
                    "latitude," +
                    "longitude," +
                    "mabObjType," +
                    "categoryId," +
                    "nameEn," +
                    "nameDe," +
                    "nameFr," +
                    "nameEs," +
                    "nameIt," +
                    "phone," +
                    "website," +
                    "openingHours," +
                    "street," +
                    "score," +
                    "wikiScore," +
                    "locationDescription," +
                    "locationDescriptionEn," +
                    "locationDescriptionDe," +
                    "locationDescriptionFr," +
                    "locationDescriptionEs," +
                    "locationDescriptionIt," +
                    "locationDescriptionGlobal," +
                    "locationDescriptionGlobalEn," +
                    "locationDescriptionGlobalDe," +
                    "locationDescriptionGlobalFr," +
                    "locationDescriptionGlobalEs," +
                    "locationDescriptionGlobalIt," +
                    "bookingId," +
                    "bookingPriceMin," +
                    "bookingPriceMax," +
                    "bookingUrl," +
                    "bookingCurrency," +
                    "bookingRating," +
                    "bookingReviewsNumber," +
                    "bookingReviewsScore," +
                    "saved," +
                    "deleted," +
                    "createDate," +
                    "modifyDate," +
                    "syncDate" +
                    ") " +
                    "SELECT " +
                    "_id," +
                    "hubId," +
                    "poiId," +
                    "addressId," +
                    "wikiId," +
                    "NULL," +
                    "NULL," +
                    "name," +
                    "latitude," +
                    "longitude," +
                    "CASE WHEN poiId <> 0 THEN 0 ELSE 3 END," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "NULL," +
                    "saved," +
                    "deleted," +
                    "createDate," +
                    "modifyDate," +
                    "syncDate " +
                    "FROM mapObject_TMP");
            // Dropped only after the copy has succeeded, so an exception in the INSERT stops the
            // upgrade before the old rows are lost.
            db.execSQL("DROP TABLE IF EXISTS mapObject_TMP");
            // IF EXISTS keeps this from failing on databases where mapObjectLabel was never
            // created.
            db.execSQL("DROP TABLE IF EXISTS mapObjectLabel");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN text_en TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN text_de TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN text_fr TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN text_it TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN text_es TEXT");
        }
        // Step 8 rescales stored time values by a factor of 1000, for example a syncDate of
        // 1400000 becomes 1400000000, and stamps the touched message rows with one shared current
        // time.
        if (oldVersion < 8 && newVersion >= 8) {
            long now = System.currentTimeMillis();
            db.execSQL("UPDATE userusageEvent SET syncDate=syncDate*1000");
            db.execSQL("UPDATE userusageEventAttribute SET syncDate=syncDate*1000");
            // 2147483647 is the largest signed 32-bit integer; rows holding exactly that value are
            // left out here, and rows with a NULL opened_on are skipped because comparing NULL
            // yields NULL.
            db.execSQL("UPDATE message SET opened_on=opened_on*1000, modifyDate=" + now + " WHERE opened_on<2147483647");
            // Must run after the scaling update, or the values copied from seen_on would be
            // multiplied as well: a row with opened_on 2147483647 and seen_on 1700 ends with
            // opened_on 1700, not 1700000.
            db.execSQL("UPDATE message SET opened_on=seen_on, modifyDate=" + now + " WHERE opened_on=2147483647");
        }
        if (oldVersion < 9 && newVersion >= 9) {
            // the user table created in version 2 already contains userAdId
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE user ADD COLUMN userAdId TEXT");
        }
        // Step 10 brings a mapObject table to the onCreate shape; after the step 7 rebuild every
        // one of these columns already exists, so each ALTER hits the duplicate case and does
        // nothing.
        if (oldVersion < 10 && newVersion >= 10) {
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN note TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN onlineCategoyIds TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN address TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN city TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN state TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN countryCode TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN priceLevel INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN twitter TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN facebook TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN gygId TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN reservations INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN creditCards INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN outdoorSeats INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN parking INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN streetParking INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN valetParking INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN wifi INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN music INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN coatcheck INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN restroom INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN wheelchairAccessible INTEGER");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN wifiInfo INTEGER");
        }
        // Step 11 gives message the five locationDescription columns; databases whose message
        // table came from step 6 already have them.
        if (oldVersion < 11 && newVersion >= 11) {
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN locationDescriptionEn TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN locationDescriptionDe TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN locationDescriptionFr TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN locationDescriptionEs TEXT");
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE message ADD COLUMN locationDescriptionIt TEXT");
        }
        // Step 12 adds dataSourceMap, which the step 7 rebuild already includes.
        if (oldVersion < 12 && newVersion >= 12) {
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE mapObject ADD COLUMN dataSourceMap INTEGER");
        }
        // Step 13 adds timezone, which the user table from step 2 already includes; this block
        // matches DB_VERSION, so it is the last step that runs.
        if (oldVersion < 13 && newVersion >= 13) {
            execSQLWithoutFailingOnDuplicateColumns(db, "ALTER TABLE user ADD COLUMN timezone INTEGER");
        }
    }

    /**
     * Runs one statement and treats an SQLiteException whose message contains "duplicate" in any
     * letter case as success, so ADD COLUMN can be repeated on a table that already has the
     * column. Any other SQLiteException, or one with a null message, is rethrown; exceptions of
     * other types are not caught here.
     */
    private void execSQLWithoutFailingOnDuplicateColumns(SQLiteDatabase db, String sql) throws SQLException {
        try {
            db.execSQL(sql);
        } catch (SQLiteException sqle) {
            // Detection depends only on the error text SQLite returns, not on an error code; an
            // ALTER that fails for another reason passes through unchanged.
            String message = sqle.getMessage();
            if (message != null && message.toLowerCase().contains("duplicate")) {
                // nothing to do
            } else {
                throw sqle;
            }
        }
    }

    /**
     * Writes 21 rows with fixed _id values 1 to 21 and needs a tag table that holds none of those
     * ids, because _id is the primary key and a repeated id makes execSQL throw. Each row gives
     * tag_id, type 2, an image name, names in English, German, Spanish, French and Italian in
     * column order, selected 0, update_source -1 and deleted 0.
     */
    private void insertDefaultTags(final SQLiteDatabase db) {
        // Read once so that all 21 rows share identical createDate, modifyDate and syncDate
        // values.
        long now = System.currentTimeMillis();
        // The timestamp is joined into the SQL text as a number literal; the text values are fixed
        // literals inside the statement, not bound parameters.
        db.execSQL("INSERT INTO tag VALUES(1, 246, 2, 'ic_interest_246', 'Food & Drink', 'Essen & Trinken', 'Gastronomía y copas', 'Restos, bistrots et marchés', 'Mangiare e bere', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(2, 263, 2, 'ic_interest_263', 'Nightlife', 'Nachtleben', 'Vida nocturna', 'Vie nocturne', 'Vita notturna', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(3, 21, 2, 'ic_interest_21', 'Shopping', 'Shopping', 'Compras', 'Shopping', 'Shopping', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(4, 244, 2, 'ic_interest_244', 'Events & Activities', 'Events & Aktivitäten', 'Eventos y actividades', 'Activités et événements', 'Eventi e attività', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(5, 262, 2, 'ic_interest_262', 'Art & Culture', 'Kunst & Kultur', 'Arte y cultura', 'Arts et culture', 'Arte e cultura', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(6, 234, 2, 'ic_interest_234', 'Historical Architecture', 'Historische Architektur', 'Arquitectura clásica', 'Architecture historique', 'Architettura storica', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(7, 235, 2, 'ic_interest_235', 'Modern Architecture', 'Moderne Architektur', 'Arquitectura moderna', 'Architecture moderne', 'Architettura moderna', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(8, 239, 2, 'ic_interest_239', 'Hotels & Guesthouses', 'Hotels & Pensionen', 'Hoteles y pensiones', 'Hôtels et pensions de famille', 'Hotel e pensioni', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(9, 241, 2, 'ic_interest_241', 'Hostels', 'Hostels', 'Albergues', 'Hébergement : foyers', 'Ostelli', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(10, 373, 2, 'ic_interest_373', 'Budget Travel $', 'Budget Reisen $', 'Viaje económico $', 'Voyage sur un budget $', 'Viaggio economico $', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(11, 374, 2, 'ic_interest_374', 'Luxury Travel $$$', 'Luxus Reisen $$$', 'Viaje exclusivo $$$', 'Voyage de luxe $$$', 'Viaggio di lusso $$$', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(12, 255, 2, 'ic_interest_255', 'The Beauty of Nature', 'Naturschönheiten', 'Parajes naturales', 'La beauté de la nature', 'La bellezza della natura', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(13, 253, 2, 'ic_interest_253', 'City & Urban Life', 'Stadtleben', 'Ciudad y vida urbana', 'Ville et vie citadine', 'Città e vita urbana', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(14, 243, 2, 'ic_interest_243', 'Authentic Experience', 'Authentisch Reisen', 'Experiencia auténtica', 'Expérience authentique', 'Esperienza autentica', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(15, 264, 2, 'ic_interest_264', 'Hidden Gems', 'Neues Entdecken', 'Tesoros ocultos', 'Joyaux cachés', 'Perle nascoste', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(16, 245, 2, 'ic_interest_245', 'Road Trips', 'Road Trips', 'Viajes por carretera', 'Voyage par la route', 'Viaggi in auto', 0, -1," + now + "," + now + ", 0, " + now + ")");
        // The doubled single quote in the French name is SQL escaping for one apostrophe inside a
        // quoted string; a single quote there would end the literal and break the statement.
        db.execSQL("INSERT INTO tag VALUES(17, 266, 2, 'ic_interest_266', 'Interested in History', 'Interessiert an Geschichte ', 'Amante de la historia', 'Attrait pour l''histoire', 'Interessato in storia', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(18, 254, 2, 'ic_interest_254', 'Spots of Serenity', 'Orte der Ruhe', 'Oasis de tranquilidad', 'Lieux de sérénité', 'Posti tranquilli', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(19, 267, 2, 'ic_interest_267', 'Sports', 'Sportlich Aktiv', 'Deporte', 'Sports', 'Sport', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(20, 248, 2, 'ic_interest_248', 'Veggie & Vegan', 'Vegan & Vegetarisch', 'Cocina vegetariana', 'Cuisine végétarienne', 'Cibo vegetariano', 0, -1," + now + "," + now + ", 0, " + now + ")");
        db.execSQL("INSERT INTO tag VALUES(21, 259, 2, 'ic_interest_259', 'Family Friendly', 'Für die ganze Familie ', 'Vacaciones en familia', 'Ambiance familiale', 'Per famiglie', 0, -1," + now + "," + now + ", 0, " + now + ")");
    }

}
