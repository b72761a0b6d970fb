package app.ui.tasks;

import org.json.JSONObject;

import app.data.callbacks.ApiCallback;
import app.data.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Sends a request whose body carries a file (the song_suggest image) and reports the verdict.
 */
public class UploadTask extends ApiTask {

    private final ApiCallback callback;

    public UploadTask(ApiCallback callback, RequestBody body) {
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
