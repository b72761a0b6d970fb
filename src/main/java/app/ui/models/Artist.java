package app.ui.models;

import org.json.JSONObject;

/**
 * An artist (or category) of the online lists: id, name and image URL.
 */
public class Artist {

    private String id, name, imageUrl;

    public Artist(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the keys "id", "name" and "image"; a missing key gives "".
     */
    public Artist(JSONObject json) {
        this(json.optString("id"), json.optString("name"), json.optString("image"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
