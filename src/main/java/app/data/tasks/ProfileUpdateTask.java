package app.data.tasks;

import org.json.JSONObject;

import app.data.callbacks.ApiCallback;
import okhttp3.RequestBody;

/**
 * Sends a user_profile_update request. The session is not touched here: the screen copies its
 * fields into it when the verdict is "1".
 */
public class ProfileUpdateTask extends ApiTask {

    private final ApiCallback callback;

    public ProfileUpdateTask(ApiCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        callback.onResult(statusOf(answer), verdictOf(answer), messageOf(answer));
    }
}
