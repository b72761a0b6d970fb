package app.data.tasks;

import app.data.callbacks.ApiCallback;
import okhttp3.RequestBody;

/**
 * Sends a user_profile_update request. The session is not touched here: the screen copies its
 * fields into it when the verdict is "1".
 */
public class ProfileUpdateTask extends ApiTask {

    public ProfileUpdateTask(ApiCallback callback, RequestBody body) {
        super(callback, body);
    }
}
