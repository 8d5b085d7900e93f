package unnamed;

import android.content.Context;

/**
 * The app's one configuration object, created by the home screen at start.
 */
public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
