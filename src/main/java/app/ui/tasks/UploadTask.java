package app.ui.tasks;

import app.data.callbacks.ApiCallback;
import app.data.tasks.ApiTask;
import okhttp3.RequestBody;

/**
 * Sends a request whose body carries a file (the song_suggest image) and reports the verdict.
 */
public class UploadTask extends ApiTask {

    public UploadTask(ApiCallback callback, RequestBody body) {
        super(callback, body);
    }
}
