package app.data.tasks;

import com.renvinex.utils.AppConfig;

import org.json.JSONObject;

import app.data.callbacks.ApiCallback;
import okhttp3.RequestBody;

/**
 * Sends a user_profile request. When the server grants it (status "1"), the name, email and phone
 * of its data are copied into AppConfig.session before the callback runs.
 */
public class ProfileFetchTask extends ApiTask {

    public ProfileFetchTask(ApiCallback callback, RequestBody body) {
        super(callback, body);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        String verdict = verdictOf(answer);
        JSONObject data = dataObjectOf(answer);
        if (verdict.equals("1") && data != null) {
            AppConfig.session.setName(text(data, "name"));
            AppConfig.session.setEmail(text(data, "email"));
            AppConfig.session.setPhone(text(data, "phone"));
        }
        super.onPostExecute(answer);
    }
}
