package com.selvofen.raonimotores.ossonhosdeaaz.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * SQLiteOpenHelper that loads a database file from the assets folder and provides that to be read
 * from. Requesting a writeable database will throw a [RuntimeException].
 *
 * @constructor Creates an instance of this helper that uses the context given to find the main
 * assets folder for the host application. In the assets, the helper will look for a directory
 * called data with a ttdreams.db file in it. The installed version of that file is saved in the
 * shared preferences as an int preference named after the database name. Any time the assets are
 * updated with a newer ttdreams.db, you must increment the version number.
 */
public final class AssetDatabaseHelper extends SQLiteOpenHelper {

    /**
     * @param context The context whose assets this helper should access
     */
    public AssetDatabaseHelper(Context context) {
        // The name "ttdreams.db" is the same file copyDatabaseFromAssets writes (database path of
        // "ttdreams" plus ".db"), so super opens the copied file.
        super(context, "ttdreams.db", null, 1);
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName() +
                ".general_settings", Context.MODE_PRIVATE);
    }

    /**
     * Copies ttdreams.db from the assets folder to the databases folder for this
     * application.
     */
    private final void copyDatabaseFromAssets() {
        try {
            InputStream ins = this.context.getAssets().open("data/ttdreams.db");
            try {
                File databasePath = this.context.getDatabasePath("ttdreams");
                // Appending ".db" here makes this the file the helper opens under the name given
                // to super.
                File outFile = new File(databasePath.getPath() + ".db");
                FileOutputStream out = new FileOutputStream(outFile);
                try {
                    kotlin.io.ByteStreamsKt.copyTo(ins, out, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Throwable e) {
                // Any failure while copying, including an asset that can't be opened, comes out of
                // this method as an unchecked exception.
                throw new RuntimeException("The ttdreams database couldn't be installed.", e);
            } finally {
                ins.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Synchronized so that two threads asking for the database can't copy over the same file at
     * once.
     */
    private final synchronized void installIfNeeded() {
        // Marking comes last, so a failed copy leaves the flag unset and the next read tries the
        // install again.
        if (this.needsInstall()) {
            this.context.deleteDatabase("ttdreams.db");
            this.copyDatabaseFromAssets();
            this.markInstalled();
        }
    }

    private final boolean needsInstall() {
        // A missing preference reads as 0, so a fresh install always copies; raising 1 here and in
        // markInstalled forces a new copy.
        return this.preferences.getInt("ttdreams", 0) < 1;
    }

    private final void markInstalled() {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putInt("ttdreams", 1);
        edit.apply();
    }

    /**
     * Left empty because the schema and data arrive with the asset file, not through SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The install must run before super opens the file, otherwise the first open would see no
        // copied database.
        this.installIfNeeded();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new RuntimeException("The ttdreams database is not writable.");
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable propagates unchanged; the
        // return type lets callers write "throw".
        throw (T) thrown;
    }

    private final Context context;
    private final SharedPreferences preferences;
}
