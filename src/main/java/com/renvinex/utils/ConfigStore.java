package com.renvinex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ui.models.Song;

/**
 * The app's database ("config.db"): key/value settings, the downloaded songs, the user's
 * playlist and favourites. Values always go in as parameters.
 */
public class ConfigStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "config.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_PLAYLIST = "playlist_songs";
    private static final String TABLE_FAVOURITES = "favourites";

    private static final String SONG_COLUMNS = "id TEXT PRIMARY KEY, title TEXT, url TEXT, type TEXT, image TEXT, category TEXT, artist TEXT";

    public ConfigStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Safe to run again on an existing database: MyApplication calls it on every start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOADS + " (" + SONG_COLUMNS + ", file_name TEXT, file_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST + " (" + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITES + " (" + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Copies stored settings into AppConfig: "server_url" replaces AppConfig.serverUrl when set.
     */
    public void loadSettings() {
        String serverUrl = getValue("server_url");
        if (!serverUrl.isEmpty()) {
            AppConfig.serverUrl = serverUrl;
        }
    }

    /**
     * The stored value of key, or "" when there is none.
     */
    public String getValue(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM " + TABLE_SETTINGS + " WHERE key = ?", new String[]{key});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    public void setValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Records a downloaded song with its file name and path; a song already recorded is replaced.
     */
    public void addDownload(Song song) {
        ContentValues values = songValues(song);
        values.put("file_name", song.getFileName());
        values.put("file_path", song.getFilePath());
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The recorded downloads, oldest first.
     */
    public ArrayList<Song> getDownloadedSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, url, type, image, category, artist, file_name, file_path FROM "
                + TABLE_DOWNLOADS + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                Song song = songAt(cursor);
                song.setFileName(cursor.getString(7));
                song.setFilePath(cursor.getString(8));
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Adds the song to the user's playlist; a song already there is replaced.
     */
    public void addSongToPlaylist(Song song) {
        getWritableDatabase().insertWithOnConflict(TABLE_PLAYLIST, null, songValues(song), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the song from the user's playlist (fromPlaylist true, as SongListAdapter's playlist
     * rows pass) or from the favourites (false).
     */
    public void removeSongFromPlaylist(String songId, boolean fromPlaylist) {
        getWritableDatabase().delete(fromPlaylist ? TABLE_PLAYLIST : TABLE_FAVOURITES, "id = ?", new String[]{songId});
    }

    /**
     * Adds the song to the favourites; a song already there is replaced.
     */
    public void addFavourite(Song song) {
        getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITES, null, songValues(song), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFavourite(String songId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_FAVOURITES + " WHERE id = ?", new String[]{songId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The songs of the user's playlist in the order they were added.
     */
    public ArrayList<Song> getPlaylistSongs() {
        return songsOf(TABLE_PLAYLIST);
    }

    /**
     * The favourite songs in the order they were marked.
     */
    public ArrayList<Song> getFavouriteSongs() {
        return songsOf(TABLE_FAVOURITES);
    }

    private ArrayList<Song> songsOf(String table) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, url, type, image, category, artist FROM "
                + table + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                songs.add(songAt(cursor));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("url", song.getUrl());
        values.put("type", song.getType());
        values.put("image", song.getImageUrl());
        values.put("category", song.getCategory());
        values.put("artist", song.getArtist());
        return values;
    }

    /**
     * The song of the cursor's row; the first seven columns are id, title, url, type, image,
     * category, artist.
     */
    private Song songAt(Cursor cursor) {
        return new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6));
    }
}
