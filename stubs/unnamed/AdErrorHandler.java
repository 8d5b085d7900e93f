package unnamed;

/**
 * Stand-in for the ad network's start-up error handler, handed to AdsInitializer: ads are not
 * rebuilt here.
 */
public class AdErrorHandler {
}
