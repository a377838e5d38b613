/*
 * Keeps two SQLite tables keyed by media id: downloads, which maps an id to a file path, and
 * favorites, which holds ids only. Every static call goes through the single helper in instance,
 * so open must have run before any of them. Calling open again closes the current helper and
 * replaces it. All static methods are synchronized on the class, so they use that one helper one
 * caller at a time.
 */
package b.a.a.b.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.musicdownloader.app.model.Download;
import com.lanlevan.musicdownloader.app.model.Favorite;
import com.lanlevan.musicdownloader.app.model.MediaItem;

/**
 * The app's downloads and favorites. The Application opens it; the static calls use that database.
 */
public class MediaDatabase extends SQLiteOpenHelper {

    /**
     * Set and replaced only by open; the static methods read it without a null check.
     */
    private static MediaDatabase instance;

    private MediaDatabase(Context context) {
        // The file is media.db at version 1; onCreate builds the tables the first time the file is
        // opened for reading or writing.
        super(context, "media.db", null, 1);
    }

    public static synchronized void open(Context context) {
        // The old helper is closed before it is replaced; the new one opens the same file, so rows
        // already written are still there.
        if (instance != null) instance.close();
        // The helper keeps the application's context rather than whatever context the caller
        // passed.
        instance = new MediaDatabase(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because media_id is the primary key, each id has at most one row in each table.
        db.execSQL("CREATE TABLE downloads (media_id TEXT PRIMARY KEY, file_path TEXT NOT NULL)");
        db.execSQL("CREATE TABLE favorites (media_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized Download findDownload(String mediaId) {
        // The id is bound as an argument, not spliced into the SQL, and try-with-resources closes
        // the cursor on every path.
        try (Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT file_path FROM downloads WHERE media_id = ?", new String[]{mediaId})) {
            // No matching row gives null.
            return cursor.moveToFirst() ? new Download(mediaId, cursor.getString(0)) : null;
        }
    }

    public static synchronized void recordDownload(Context context, MediaItem item) {
        // The stored path is the one MediaItem.getDownload derives, so a later lookup matches the
        // path computed again for the same item.
        Download download = item.getDownload(context);
        ContentValues values = new ContentValues();
        values.put("media_id", download.getMediaId());
        values.put("file_path", download.getFilePath());
        // CONFLICT_REPLACE makes recording an id a second time overwrite its path instead of
        // failing on the key.
        instance.getWritableDatabase().insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized Favorite findFavorite(String mediaId) {
        try (Cursor cursor = instance.getReadableDatabase().rawQuery("SELECT media_id FROM favorites WHERE media_id = ?", new String[]{mediaId})) {
            return cursor.moveToFirst() ? new Favorite(mediaId) : null;
        }
    }

    /**
     * Adds the item to the favorites when it is absent, removes it when present.
     */
    public static synchronized void toggleFavorite(MediaItem item) {
        SQLiteDatabase db = instance.getWritableDatabase();
        // delete returns the number of rows removed; 0 means the id was absent, so it is inserted,
        // and 1 means it has just been removed.
        if (db.delete("favorites", "media_id = ?", new String[]{item.getMediaId()}) == 0) {
            ContentValues values = new ContentValues();
            values.put("media_id", item.getMediaId());
            db.insert("favorites", null, values);
        }
    }
}
