package app.latest.interfaces;

/**
 * Result of UpdateChecker. result is "1" when the server answered, "0" when not; versionCode is
 * the verdict ("1" done, "-1" unauthorised, "-2" refused or no answer); packageName is the
 * message to show.
 */
public interface UpdateCallback {

    void onStart();

    void onUpdateResult(String result, String versionCode, String packageName);
}
