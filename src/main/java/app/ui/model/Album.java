package app.ui.model;

import org.json.JSONObject;

/**
 * An album of the online lists: id, name and image URL.
 */
public class Album {

    private String id, name, image;

    public Album(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * Reads the keys "id", "name" and "image"; a missing key gives "".
     */
    public Album(JSONObject json) {
        this(json.optString("id"), json.optString("name"), json.optString("image"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
