package app.ui.listeners;

/**
 * What AppHelper runs after showInterAd(position, extra), once a possible interstitial ad is
 * done. It receives the same two values.
 */
public interface ActionListener {

    void onAction(int position, String extra);
}
