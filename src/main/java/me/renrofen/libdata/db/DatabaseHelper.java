/*
 * Creates and opens the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when the file is first made and onUpgrade when the stored version is lower than
 * the one given to the constructor. onCreate builds fifteen CREATE TABLE statements as strings and
 * runs them one after another, and onUpgrade just reruns onCreate. Because every statement uses
 * CREATE TABLE IF NOT EXISTS, a rerun only adds tables that are missing and leaves existing
 * tables, their columns and their rows as they are.
 */
package me.renrofen.libdata.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final byte[] LOCK = new byte[0];
    /**
     * Opened by name in the app's default database directory; changing the name would make the
     * helper create a new, empty database file instead of opening the existing one.
     */
    private static final String DATABASE_NAME = "tomato2.db";
    /**
     * Unboxed to int when passed to the super constructor; raising it makes SQLiteOpenHelper call
     * onUpgrade on a device whose database file still records version 1.
     */
    private static final Integer DATABASE_VERSION = 1;

    /**
     * Nothing is opened here; SQLiteOpenHelper creates or opens the file lazily on the first
     * getReadableDatabase or getWritableDatabase call, and that call is what triggers onCreate or
     * onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table has no primary key and no unique constraint, so the same teamId and
        // entityName pair can be inserted more than once and each insert adds another row.
        final String createTableSyncRecord = "CREATE TABLE IF NOT EXISTS `syncRecord`(" +
                "`teamId` text NOT NULL," +
                "`entityName` text NOT NULL," +
                "`lastSyncTime` integer NOT NULL," +
                "`lastSyncStatus` integer NOT NULL)";

        // A key-value table: the primary key on key allows only one row per key, so a second plain
        // insert of the same key fails unless it uses a conflict clause such as REPLACE.
        final String createTableMeta = "CREATE TABLE IF NOT EXISTS `meta`(" +
                "`key` TEXT PRIMARY KEY NOT NULL," +
                "`value` text NOT NULL)";

        // The explicit NOT NULL matters because SQLite lets a non-integer primary key hold NULL
        // unless it is told otherwise; the same holds for every TEXT PRIMARY KEY column below.
        final String createTableMessageRecord = "CREATE TABLE IF NOT EXISTS `mesgReadRecord`(" +
                "`id` TEXT PRIMARY KEY NOT NULL," +
                "`tableId` integer NOT NULL," +
                "`updatedAt` integer NOT NULL)";

        // Only id is required here; every other user column, including the timestamps, may be
        // stored as NULL.
        final String createTableUser = "CREATE TABLE IF NOT EXISTS `user`(" +
                "`id` TEXT PRIMARY KEY NOT NULL," +
                "`nick` text," +
                "`avatar` text," +
                "`intro` text," +
                "`email` text," +
                "`mobilePhoneNumber` text," +
                "`createdAt` integer," +
                "`updatedAt` integer)";

        final String createTableTeam = "CREATE TABLE IF NOT EXISTS `team`(" +
                "`id` TEXT PRIMARY KEY NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`name` text NOT NULL," +
                "`avatar` text," +
                "`intro` text," +
                "`maxMembers` integer," +
                "`serviceExpireTime` integer," +
                "`status` integer NOT NULL," +
                "`privacy` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";

        final String createTableTeamUser = "CREATE TABLE IF NOT EXISTS `teamUser`(" +
                "`id` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`userId` text NOT NULL," +
                "`role` integer NOT NULL," +
                "`note` text," +
                "`status` integer NOT NULL," +
                "`sequence` integer," +
                "`createdAt` integer," +
                "`updatedAt` integer)";

        // From this table on, rows are keyed by a uuid text column and carry integer syncStatus
        // and recordStatus columns beside nullable createdAt and updatedAt integers.
        final String createTableProject = "CREATE TABLE IF NOT EXISTS `project`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`name` text NOT NULL," +
                "`intro` text," +
                "`color` text," +
                "`privacy` integer NOT NULL," +
                "`status` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";

        // configKey and configValue are both NOT NULL text columns, so a numeric setting has to be
        // written as a string, while softCode is stored as an integer.
        final String createTableProjectConfig = "CREATE TABLE IF NOT EXISTS `projectConfig`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`softCode` integer NOT NULL," +
                "`configKey` text NOT NULL," +
                "`configValue` text NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";

        final String createTableProjectSequence = "CREATE TABLE IF NOT EXISTS `projectSequence`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`userId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`sequence` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        final String createTableProjectUser = "CREATE TABLE IF NOT EXISTS `projectUser`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`userId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`role` integer NOT NULL," +
                "`status` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        // occurTime and money are required columns, while createdAt and updatedAt may be NULL, so
        // occurTime is the one timestamp this table guarantees on every row.
        final String createTableFinance = "CREATE TABLE IF NOT EXISTS `finance`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`money` integer NOT NULL," +
                "`recordType` integer NOT NULL," +
                "`note` text," +
                "`occurTime` integer NOT NULL," +
                "`status` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        final String createTableFinanceAttachment = "CREATE TABLE IF NOT EXISTS `financeAttachment`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`financeUuid` text NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`mediaType` integer NOT NULL," +
                "`mediaUrl` text NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        final String createTableFinanceCheck = "CREATE TABLE IF NOT EXISTS `financeCheck`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`financeUuid` text NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`checkerId` text NOT NULL," +
                "`status` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        final String createTableFinanceTag = "CREATE TABLE IF NOT EXISTS `financeTag`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`projectUuid` text NOT NULL," +
                "`financeUuid` text NOT NULL," +
                "`iconTagUuid` text NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        // The doubled space before NOT NULL in iconUrl has no effect on the column definition.
        final String createTableIconTag = "CREATE TABLE IF NOT EXISTS `iconTag`(" +
                "`uuid` TEXT PRIMARY KEY NOT NULL," +
                "`teamId` text NOT NULL," +
                "`creatorId` text NOT NULL," +
                "`content` text NOT NULL," +
                "`iconUrl` text  NOT NULL," +
                "`category` integer NOT NULL," +
                "`syncStatus` integer NOT NULL," +
                "`recordStatus` integer NOT NULL," +
                "`createdAt` integer," +
                "`updatedAt` integer)";


        // The tables declare no foreign keys, so the order of these statements does not matter. A
        // statement that throws stops the rest, and the transaction SQLiteOpenHelper wraps around
        // onCreate is then not committed.
        db.execSQL(createTableSyncRecord);
        db.execSQL(createTableMeta);
        db.execSQL(createTableMessageRecord);
        db.execSQL(createTableUser);
        db.execSQL(createTableTeam);
        db.execSQL(createTableTeamUser);
        db.execSQL(createTableProject);
        db.execSQL(createTableProjectConfig);
        db.execSQL(createTableProjectSequence);
        db.execSQL(createTableProjectUser);
        db.execSQL(createTableFinance);
        db.execSQL(createTableFinanceAttachment);
        db.execSQL(createTableFinanceCheck);
        db.execSQL(createTableFinanceTag);
        db.execSQL(createTableIconTag);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored. Because IF NOT EXISTS skips any table that
        // already exists, this adds tables introduced by a newer schema but never changes the
        // columns of a table that is already there.
        onCreate(db);
    }
}
