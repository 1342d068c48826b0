/*
 * Base lifecycle for the app's screens: onCreate adds the screen to LockScreenApp's track list,
 * and onStop or onDestroy takes it out again. A screen that started another one through
 * startActivityForResultSecured stays in the list across its onStop until onResultSecured clears
 * the flag.
 */
package galvorix.lockscreenapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import galvorix.lockscreenapp.LockScreenApp;

/**
 * Base of the app's screens. Each one joins the track list of LockScreenApp while it lives, and is
 * finished as soon as it goes to the background, so no unlocked screen stays behind; a screen that
 * waits for a result it asked for with startActivityForResultSecured stays until onResultSecured.
 */
public class SecuredActivity extends AppCompatActivity {

    private static final String TAG = SecuredActivity.class.getSimpleName();

    /**
     * Set just before startActivityForResult so that the onStop following the start already sees
     * it.
     */
    private boolean mWaitingForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockScreenApp.getApp().addToTrackList(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A rotation recreates the screen, it does not leave it.
        if (!mWaitingForResult && !isChangingConfigurations()) {
            Log.d(TAG, "onStop: leaving " + getClass().getSimpleName());
            LockScreenApp.getApp().removeFromTrackList(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers screens still listed at their onStop, such as those waiting for a result or
        // rotating; a rotated screen's new instance adds itself again in onCreate.
        LockScreenApp.getApp().removeFromTrackList(this);
    }

    public void startActivityForResultSecured(Intent intent, int requestCode) {
        mWaitingForResult = true;
        startActivityForResult(intent, requestCode);
    }

    public void onResultSecured() {
        mWaitingForResult = false;
    }

    /** The display size in pixels, for the editors and lock screens that scale to it. */
    public int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Replaces whatever the container holds; commit only schedules the transaction, so the
     * returned fragment is not attached yet when callers receive it.
     */
    public Fragment attachFragment(String className, String tag, int containerId, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
        return fragment;
    }
}
