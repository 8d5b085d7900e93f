package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad network's full-screen ad: ads are not rebuilt here. It counts as loaded once
 * loadAd ran, and show() closes at once, so the code that waits for the ad to close runs.
 */
public class InterstitialAd {
    private boolean loaded;
    private AdCloseCallback callback;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdCloseCallback callback) {
        this.callback = callback;
    }

    /** Nothing is shown: the ad is used up and closes at once. */
    public void show() {
        loaded = false;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
