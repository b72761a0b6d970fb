package app.ui.model;

import org.json.JSONObject;

/**
 * A home-screen banner. A tap opens SongByCatActivity with its id, title and total songs.
 */
public class Banner {

    private String id, title, description, image, totalSongs;

    public Banner(String id, String title, String description, String image, String totalSongs) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.totalSongs = totalSongs;
    }

    /**
     * Reads the keys "id", "title", "description", "image" and "total_songs"; a missing key
     * gives "".
     */
    public Banner(JSONObject json) {
        this(json.optString("id"), json.optString("title"), json.optString("description"),
                json.optString("image"), json.optString("total_songs"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * The number of songs as the server sent it (text).
     */
    public String getTotalSongs() {
        return totalSongs;
    }
}
