/*
 * Routes the app's launch. On first start it opens LockTypesActivity, and on any later start it
 * opens TargetsActivity. It then finishes itself. It extends SecuredActivity and calls that
 * class's onCreate before routing.
 */
package galvorix.lockscreenapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;

public class StartActivity extends SecuredActivity {
    private static final String TAG = StartActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        Log.d(TAG, "onCreate");

        if (Prefs.getFirstStartFlag(this)) {
            Log.d(TAG, "First Start");
            Intent intent = new Intent(StartActivity.this, LockTypesActivity.class);
            startActivity(intent);
        }
        else {
            Log.d(TAG, "Default Start");
            Intent intent = new Intent(StartActivity.this, TargetsActivity.class);
            startActivity(intent);
        }

        // Finishing right after startActivity keeps this routing-only screen out of the back
        // stack, so Back from the next screen does not return here.
        finish();
    }

}
