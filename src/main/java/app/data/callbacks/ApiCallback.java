package app.data.callbacks;

/**
 * Callbacks of a request to the backend API, both on the main thread.
 */
public interface ApiCallback {

    /**
     * Called before the request is sent.
     */
    void onStart();

    /**
     * status is "1" when the server answered and "0" when it did not (then verdict and message
     * are ""). verdict is the answer's "status" field ("1" done, "-1" unauthorised, "-2" refused
     * with message) and message its "message" text.
     */
    void onResult(String status, String verdict, String message);
}
