package unnamed;

/**
 * Stand-in for the ad network's listener: ads are not rebuilt here. The screens subclass it to
 * carry on once an interstitial closes, calling super.onAdClosed() first.
 */
public class AdCloseCallback {

    public void onAdClosed() {
    }
}
