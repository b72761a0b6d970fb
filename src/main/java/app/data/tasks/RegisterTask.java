package app.data.tasks;

import org.json.JSONObject;

import app.data.callbacks.RegisterCallback;
import okhttp3.RequestBody;

/**
 * Sends a user_register request and passes on the new account's user_id, name, email and phone
 * from the answer's data ("" each when absent).
 */
public class RegisterTask extends ApiTask {

    private final RegisterCallback callback;

    public RegisterTask(RegisterCallback callback, RequestBody body) {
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
        JSONObject data = dataObjectOf(answer);
        callback.onResult(statusOf(answer), verdictOf(answer), messageOf(answer),
                text(data, "user_id"), text(data, "name"), text(data, "email"), text(data, "phone"));
    }
}
