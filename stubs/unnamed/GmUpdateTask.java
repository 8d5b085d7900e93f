package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the one-time install report to the maker's service, which can't be had here. It
 * runs as the real task would, with the app's name, and sends nothing.
 */
public class GmUpdateTask extends AsyncTask<String, Void, Void> {

    public GmUpdateTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... appNames) {
        return null;
    }
}
