/*
 * Keeps user-submitted dreams in a local SQLite file and reads them back as Dream objects.
 * Building a repository runs the helper's constructor, which creates dreams_added on first use and
 * otherwise rebuilds it by copying its rows into a fresh table. After that, one writable handle
 * serves every query method. listDreams maps each row to a Dream, nextId proposes the next ID,
 * insertDream stores a new text so the other columns take their defaults, and the two update
 * methods change one column. Status columns hold "YES" or "NOT", matching the Dream.YesNo names.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.dreams;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

final public class DreamRepository {

    /**
     * Opened once in the constructor and shared by every method; it is never closed here.
     */
    private SQLiteDatabase mDatabase;

    public DreamRepository(Context context) {
        // The helper's constructor has already created or rebuilt dreams_added before this handle
        // is taken.
        mDatabase = new DreamOpenHelper(context).getWritableDatabase();
    }

    public final class DreamOpenHelper extends SQLiteOpenHelper {

        public DreamOpenHelper(Context context) {
            // onCreate and onUpgrade are empty at version 1, so all schema work is done in this
            // constructor and repeats on each construction.
            super(context, "dreams.dat", null, 1);
            // Once the table exists, every later construction rebuilds it and copies every row
            // across.
            if (!tableExists("dreams_added")) {
                    createTable();
            } else {
                // The rebuild runs as one transaction, so a run cut off midway leaves dreams_added
                // as it was.
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    migrateTable();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Returns true only when exactly one sqlite_master entry has this name, and there is no
         * type filter. tbl is pasted into the SQL text, so it must not contain a quote.
         */
        public final boolean tableExists(String tbl) {
            SQLiteDatabase db;
            String query;
            Cursor cursor;
            boolean result;
            db = getReadableDatabase();
            query = "SELECT name FROM sqlite_master WHERE name = '" + tbl + "';";
            result = false;
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    result = true;
                }
                cursor.close();
            }
            return result;
        }

        /**
         * IF NOT EXISTS makes a second call harmless. A new row defaults to pending 'YES' and to
         * 'NOT' for interpreted, confirmed and published. datedream defaults to the first ten
         * characters of the local datetime, which is the YYYY-MM-DD part.
         */
        private void createTable() {
            SQLiteDatabase db;
            String sql;

            db = getWritableDatabase();
            sql = "CREATE TABLE IF NOT EXISTS dreams_added (" +
                    "ID INTEGER PRIMARY KEY NOT NULL," +
                    "name VARCHAR(60) DEFAULT 'UMPUBLISHED'," +
                    "email TEXT DEFAULT 'user@mail.example'," +
                    "dream VARCHAR(2500)," +
                    "datedream VARCHAR(10) DEFAULT (substr(datetime('now', 'localtime'),0,11))," +
                    "timedream VARCHAR(8) DEFAULT (substr(datetime('now', 'localtime'),11,9))," +
                    "pending CHAR(3) DEFAULT 'YES'," +
                    "related TEXT DEFAULT 'UMPUBLISHED'," +
                    "interpreted CHAR(3) DEFAULT 'NOT'," +
                    "interpretation TEXT DEFAULT 'UMPUBLISHED'," +
                    "keypub VARCHAR(23) DEFAULT 'UMPUBLISHED'," +
                    "dateinter CHAR(10) DEFAULT 'NULL'," +
                    "confirmed CHAR(3) DEFAULT 'NOT'," +
                    "published CHAR(3) DEFAULT 'NOT'," +
                    "datepub VARCHAR(10) DEFAULT 'NULL');";

            db.execSQL(sql);

        }

        // Rebuilds dreams_added with the current schema, copying the existing rows over
        private void migrateTable() {
            SQLiteDatabase db;
            String sql;
            db = getWritableDatabase();
            // Removes a temp_dreams already in the file; without this, the CREATE below would
            // fail.
            sql = "DROP TABLE IF EXISTS temp_dreams;";
            db.execSQL(sql);
            // In this table ID is AUTOINCREMENT, and dateinter comes before keypub. The INSERT
            // below names its columns, so that column order does not matter.
            sql = "CREATE TABLE temp_dreams (" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "name VARCHAR(60) DEFAULT 'UMPUBLISHED'," +
                    "email TEXT DEFAULT 'user@mail.example'," +
                    "dream VARCHAR(2500)," +
                    "datedream VARCHAR(10) DEFAULT (substr(datetime('now', 'localtime'),0,11))," +
                    "timedream VARCHAR(8) DEFAULT (substr(datetime('now', 'localtime'),11,9))," +
                    "pending CHAR(3) " + " DEFAULT 'YES'," + "related TEXT DEFAULT 'UMPUBLISHED'," +
                    "interpreted CHAR(3) " + " DEFAULT 'NOT'," + "interpretation TEXT DEFAULT 'UMPUBLISHED'," +
                    "dateinter CHAR(10) " + " DEFAULT 'NULL'," + "keypub VARCHAR(23) DEFAULT 'UMPUBLISHED'," +
                    "confirmed CHAR(3) " + " DEFAULT 'NOT'," +
                    "published CHAR(3) " + " DEFAULT 'NOT'," +
                    "datepub VARCHAR(10) " + " DEFAULT 'null'" +
                    ");";
            db.execSQL(sql);
            // Columns are matched by name on both sides, so each row keeps its ID and values.
            sql = "INSERT INTO temp_dreams " +
                    "('ID','name', 'email', 'dream', 'datedream', 'timedream', 'pending', 'related', 'interpreted', " +
                    "'interpretation', 'dateinter', 'keypub', 'confirmed', 'published', 'datepub') " +
                    "SELECT ID, name, email, dream, datedream, timedream, pending, related, interpreted, " +
                    "interpretation, dateinter, keypub, confirmed, published, datepub " +
                    "FROM dreams_added;";
            db.execSQL(sql);
            // The old table is dropped only after the copy, and the rename then puts the new table
            // in its place. The constructor's transaction makes these steps land together or not
            // at all.
            sql = "DROP TABLE dreams_added;";
            db.execSQL(sql);
            sql = "ALTER TABLE temp_dreams RENAME TO dreams_added;";
            db.execSQL(sql);

        }
    }

    /**
     * order 1 lists newest ID first and order 0 oldest first; any other value leaves the order to
     * SQLite. Each status column must hold exactly "YES" or "NOT", because valueOf throws on any
     * other text.
     */
    @SuppressLint("Recycle")
    public final ArrayList<Dream> listDreams(int order) {
        ArrayList<Dream> arDreams = new ArrayList<>();
        String sql = "SELECT * FROM dreams_added";
        if (order == 1)
            sql += " ORDER BY ID DESC;";
        else if (order == 0)
            sql += " ORDER BY ID ASC;";
        // With any order other than 0 or 1, no ORDER BY is added and the statement has no closing
        // semicolon.
        Cursor cursor = mDatabase.rawQuery(sql, null);
        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are looked up by name, so the column order a rebuild leaves behind does
                // not matter.
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                String dream = cursor.getString(cursor.getColumnIndex("dream"));
                String datedream = cursor.getString(cursor.getColumnIndex("datedream"));
                String timedream = cursor.getString(cursor.getColumnIndex("timedream"));
                String related = cursor.getString(cursor.getColumnIndex("related"));
                String interpretation = cursor.getString(cursor.getColumnIndex("interpretation"));
                String dateinter = cursor.getString(cursor.getColumnIndex("dateinter"));
                String keypub = cursor.getString(cursor.getColumnIndex("keypub"));
                String datepub = cursor.getString(cursor.getColumnIndex("datepub"));

                String spending = cursor.getString(cursor.getColumnIndex("pending"));
                Dream.YesNo pending = Dream.YesNo.valueOf(spending);

                String sinterpreted = cursor.getString(cursor.getColumnIndex("interpreted"));
                Dream.YesNo interpreted = Dream.YesNo.valueOf(sinterpreted);

                String sconfirmed = cursor.getString(cursor.getColumnIndex("confirmed"));
                Dream.YesNo confirmed = Dream.YesNo.valueOf(sconfirmed);

                String spublished = cursor.getString(cursor.getColumnIndex("published"));
                Dream.YesNo published = Dream.YesNo.valueOf(spublished);

                // The arguments follow the Dream constructor's order.
                arDreams.add(new Dream(id, name, email, dream, datedream, timedream, pending,
                                    related, interpreted, interpretation,
                                    dateinter, keypub, confirmed,
                                    published, datepub));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return arDreams;
    }

    @SuppressLint("Recycle")
    public final int nextId() {
        String sql = "SELECT MAX(ID)+1 as inc FROM dreams_added;";
        int maxid = 0;
        Cursor cursor;
        cursor = mDatabase.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxid = cursor.getInt(cursor.getColumnIndex("inc")) == 0 ? 1 :
                    cursor.getInt(cursor.getColumnIndex("inc"));
            cursor.close();
        }
        return maxid;
    }

    public final boolean insertDream(Integer maxId, String dream, String datedream,
                                     String timedream) {
        // Only four columns are given, so all the others take their schema defaults. A duplicate
        // ID makes execSQL throw, so true comes back only after a successful insert.
        String sql = "INSERT INTO dreams_added ('ID', 'dream', 'datedream', 'timedream') "
                + "VALUES (?, ?, ?, ?);";
        mDatabase.execSQL(sql, new Object[]{String.valueOf(maxId), dream, datedream, timedream});
        return true;
    }

    /**
     * field is pasted into the SQL text and must be a column name; only data and id are bound. An
     * ID with no row changes nothing and still returns true.
     */
    public final boolean updateField(Integer id, String field, String data) {
        String sql = "UPDATE dreams_added SET " + field + " = ?" +
                     " WHERE ID = ?;";
        mDatabase.execSQL(sql, new Object[]{data, String.valueOf(id)});
        return true;
    }

    /**
     * Sets field on every row whose fldClause column equals key, so it can change many rows.
     * Example: updateWhere(k, "confirmed", "keypub", "YES") confirms all rows whose keypub is k.
     */
    public final boolean updateWhere(String key, String field, String fldClause,
                                     String value) {
            String sql = "UPDATE dreams_added SET " + field + " = ?" +
                    " WHERE " + fldClause + " = ?;";
            mDatabase.execSQL(sql, new Object[]{value, key});
            return true;
    }
}
