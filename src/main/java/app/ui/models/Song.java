package app.ui.models;

import org.json.JSONObject;

/**
 * One item of a list: an audio song (type "1"), a YouTube video ("2"), a PDF book ("3") or a
 * note ("4"). Every field is text; views, downloads and rating hold numbers ("0" when unknown),
 * because the song rows parse them.
 */
public class Song {

    private String id;
    private String title;
    private String url;
    private String type;
    private String description;
    private String views;
    private String downloads;
    private String rating;
    private String imageUrl;
    private String thumbnail;
    private String altName;
    private String category;
    private String artist;
    private String fileName;
    private String filePath;

    /**
     * Reads a song of the server's lists: keys id, title, url, type, description, views,
     * downloads, rating, image, category, artist, alt_name. A missing alt_name (or an empty one)
     * leaves altName null, so the rows show the category instead.
     */
    public Song(JSONObject json) {
        this(text(json, "id", ""), text(json, "title", ""), text(json, "url", ""), text(json, "type", ""),
                text(json, "image", ""), text(json, "category", ""), text(json, "artist", ""));
        description = text(json, "description", "");
        views = text(json, "views", "0");
        downloads = text(json, "downloads", "0");
        rating = text(json, "rating", "0");
        String alt = text(json, "alt_name", "");
        altName = alt.isEmpty() ? null : alt;
    }

    /**
     * A song known by its stored columns (downloads, playlists, the device's music). The
     * thumbnail is the image; the counts are "0". A null value is kept as "".
     */
    public Song(String id, String title, String url, String type, String imageUrl, String category, String artist) {
        this.id = orEmpty(id);
        this.title = orEmpty(title);
        this.url = orEmpty(url);
        this.type = orEmpty(type);
        this.imageUrl = orEmpty(imageUrl);
        this.thumbnail = this.imageUrl;
        this.category = orEmpty(category);
        this.artist = orEmpty(artist);
        this.description = "";
        this.views = "0";
        this.downloads = "0";
        this.rating = "0";
        this.altName = null;
        this.fileName = "";
        this.filePath = "";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The value of key as text, or fallback when the key is missing, JSON null or empty.
     */
    private static String text(JSONObject json, String key, String fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        String value = json.optString(key, "");
        return value.isEmpty() ? fallback : value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A Uri string of the picture (the image unless set otherwise).
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * A second name of the item; null when it has none.
     */
    public String getAltName() {
        return altName;
    }

    public String getCategory() {
        return category;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The stored file name, or else the last part of the url without its query, or else the id.
     * Downloaded files carry this name, which is how DownloadActivity matches them.
     */
    public String getFileName() {
        if (fileName != null && !fileName.isEmpty()) {
            return fileName;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.isEmpty() ? id : name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The id, not the title: RecentSongAdapter shows "Recent Song" + this text while the licence
     * gate (MainActivity.sessionCounter) hides real names.
     */
    @Override
    public String toString() {
        return id;
    }
}
