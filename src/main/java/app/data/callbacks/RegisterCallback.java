package app.data.callbacks;

/**
 * Callbacks of RegisterTask, both on the main thread.
 */
public interface RegisterCallback {

    /**
     * Called before the request is sent.
     */
    void onStart();

    /**
     * status, verdict and message as in ApiCallback. uid, name, email and phone are the new
     * account's fields from the answer's data; each is "" when absent.
     */
    void onResult(String status, String verdict, String message, String uid, String name, String email, String phone);
}
