package unnamed;

/**
 * Stand-in for the ad network's start-up listener, handed to AdsInitializer: ads are not rebuilt
 * here.
 */
public class AdListenerImpl {
}
