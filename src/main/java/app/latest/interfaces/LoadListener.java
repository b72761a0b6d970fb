package app.latest.interfaces;

/**
 * Told when an interstitial ad has been loaded.
 */
public interface LoadListener {

    void onLoaded();
}
