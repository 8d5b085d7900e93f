package unnamed;

/**
 * Stand-in for the ad network's request: ads are not rebuilt here. The builder takes test device
 * ids as the screens give them and builds an empty request.
 */
public class AdRequest {
    /** The id the screens add for the emulator. */
    public static final String TEST_DEVICE_ID = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
