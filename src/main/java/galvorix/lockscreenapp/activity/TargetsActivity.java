/*
 * Main screen after unlocking: it attaches TargetsFragment, keeps it as a Savable and has it save
 * each time the screen pauses. The static followUseAppLockFlag keeps EventListenerService in step
 * with the lock-protection preference and is also called from the settings checkbox. The menu
 * opens the settings, the lock types or an about dialog.
 */
package galvorix.lockscreenapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.TargetsFragment;
import galvorix.lockscreenapp.service.EventListenerService;

/**
 * Hosts TargetsFragment, which is asked to save the locked targets whenever this screen is left.
 * Keeps EventListenerService running while lock protection is on.
 */
public class TargetsActivity extends SecuredActivity {

    private static final String TAG = TargetsActivity.class.getSimpleName();

    /**
     * Implemented by the fragment attached in onCreate; a fragment without it makes the cast there
     * throw.
     */
    public interface Savable {
        void saveSettings();
    }

    private Savable mSavable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.start_activity);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        String name = TargetsFragment.class.getName();
        mSavable = (Savable) attachFragment(name, name, R.id.fragment_container, null);

        followUseAppLockFlag(this);
    }

    /**
     * Starts EventListenerService while lock protection is on and stops it when off.
     */
    public static void followUseAppLockFlag(Context context) {
        // Starting a service that already runs only delivers another start request, so repeated
        // calls from onCreate do not create a second instance.
        Intent service = new Intent(context, EventListenerService.class);
        if (Prefs.getUseAppLockFlag(context)) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    @Override
    public void onPause() {
        // onPause comes before onStop on every departure, so the targets are saved before
        // SecuredActivity takes the screen off its track list.
        super.onPause();
        mSavable.saveSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(SettingsActivity.TAB_MODE, SettingsActivity.DEFAULT_TAB_MODE);
                startActivity(intent);
                return true;
            case R.id.menu_about:
                // Stays empty when the package lookup fails, so the dialog then shows the bare
                // label.
                String version = "";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "no package info", e);
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage("Version " + version)
                        .setPositiveButton(R.string.yes, null)
                        .show();
                return true;
            case R.id.menu_lock_types:
                startActivity(new Intent(this, LockTypesActivity.class));
                return true;
        }
        // Ids not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
