/*
 * Stores wallpapers in one SQLite file with three tables of the same columns: two list caches
 * whose AUTOINCREMENT id keeps the order rows were stored in, and a favourites table keyed by
 * image_id, so a wallpaper appears there at most once. Writes go through toValues and reads
 * through fromCursor, which map each Wallpaper field to the column of the same name. The list
 * methods take the table name from the caller.
 */
package com.elnenex.wallpaper4k.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnenex.wallpaper4k.models.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache of the list pages (tbl_random, tbl_popular) and the favourites.
 * Table names come only from the code; values always go in as parameters.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper.db";
    /**
     * Raising this runs onUpgrade, which drops all three tables, favourites included, and
     * recreates them empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITE = "tbl_favorite";
    /**
     * The column names must match the keys used in toValues and fromCursor, which look columns up
     * by name.
     */
    private static final String COLUMNS = "image_id TEXT, category_name TEXT, resolution TEXT, size TEXT, mime TEXT, "
            + "views INTEGER, downloads INTEGER, tags TEXT, type TEXT, image_upload TEXT, image_url TEXT";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // the row id keeps the order in which a list was stored
        db.execSQL("CREATE TABLE tbl_random (id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        db.execSQL("CREATE TABLE tbl_popular (id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        // The favourites table has no id column; image_id becomes its primary key instead.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (" + COLUMNS.replace("image_id TEXT", "image_id TEXT PRIMARY KEY") + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards cached lists and favourites alike; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS tbl_random");
        db.execSQL("DROP TABLE IF EXISTS tbl_popular");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    private static ContentValues toValues(Wallpaper w) {
        ContentValues values = new ContentValues();
        values.put("image_id", w.image_id);
        values.put("category_name", w.category_name);
        values.put("resolution", w.resolution);
        values.put("size", w.size);
        values.put("mime", w.mime);
        values.put("views", w.views);
        values.put("downloads", w.downloads);
        values.put("tags", w.tags);
        values.put("type", w.type);
        values.put("image_upload", w.image_upload);
        values.put("image_url", w.image_url);
        return values;
    }

    /**
     * The cursor must include every column; getColumnIndexOrThrow throws IllegalArgumentException
     * if one is missing.
     */
    private static Wallpaper fromCursor(Cursor c) {
        Wallpaper w = new Wallpaper();
        w.image_id = c.getString(c.getColumnIndexOrThrow("image_id"));
        w.category_name = c.getString(c.getColumnIndexOrThrow("category_name"));
        w.resolution = c.getString(c.getColumnIndexOrThrow("resolution"));
        w.size = c.getString(c.getColumnIndexOrThrow("size"));
        w.mime = c.getString(c.getColumnIndexOrThrow("mime"));
        w.views = c.getInt(c.getColumnIndexOrThrow("views"));
        w.downloads = c.getInt(c.getColumnIndexOrThrow("downloads"));
        w.tags = c.getString(c.getColumnIndexOrThrow("tags"));
        w.type = c.getString(c.getColumnIndexOrThrow("type"));
        w.image_upload = c.getString(c.getColumnIndexOrThrow("image_upload"));
        w.image_url = c.getString(c.getColumnIndexOrThrow("image_url"));
        return w;
    }

    public void addListWallpaper(List<Wallpaper> wallpapers, String table) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction commits the whole batch at once instead of per row; insert returns -1 on
        // a failed row without throwing, so the rest still commits.
        db.beginTransaction();
        try {
            for (Wallpaper w : wallpapers) {
                db.insert(table, null, toValues(w));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Wallpaper> getAllWallpaper(String table) {
        List<Wallpaper> list = new ArrayList<>();
        // Sorting by id returns rows in the order they were stored; try-with-resources closes the
        // cursor.
        try (Cursor c = getReadableDatabase().query(table, null, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        }
        return list;
    }

    // empties the table and restarts its row ids
    public void truncateTableWallpaper(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        // AUTOINCREMENT keeps the last id used in sqlite_sequence; deleting that row makes the
        // next insert start again at 1.
        db.delete("sqlite_sequence", "name = ?", new String[]{table});
    }

    /**
     * Unlike truncateTableWallpaper, the id sequence continues after this.
     */
    public void deleteAll(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void addOneFavorite(Wallpaper wallpaper) {
        // CONFLICT_REPLACE on the image_id key makes re-adding a favourite overwrite its row
        // rather than fail.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, toValues(wallpaper), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Matches by image_id alone; the other fields of the argument are ignored.
        getWritableDatabase().delete(TABLE_FAVORITE, "image_id = ?", new String[]{wallpaper.image_id});
    }

    public boolean isFavoritesExist(String image_id) {
        // With image_id as the key the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_FAVORITE, "image_id = ?", new String[]{image_id}) > 0;
    }
}
