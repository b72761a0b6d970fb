package app.ui.models;

/**
 * Posted on the bus when the player queue changed. The app posts it as ("", "", null); the
 * values are kept for subscribers that want to say more.
 */
public class SongEvent {

    private final String type;
    private final String value;
    private final Object data;

    public SongEvent(String type, String value, Object data) {
        this.type = type;
        this.value = value;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
