package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the app's AppCompat screens, so each gets the support action bar and widgets.
 */
public class BaseActivity extends AppCompatActivity {
}
