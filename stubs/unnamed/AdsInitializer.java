package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad network's start-up call: ads are not rebuilt here, so there is nothing to
 * start and nothing is fetched.
 */
public class AdsInitializer {

    public static void initialize(Context context, AdListenerImpl listener, AdErrorHandler errorHandler) {
    }
}
