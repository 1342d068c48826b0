/*
 * Picks the editor fragment for the lock name in the launching intent, shows it under a title from
 * LockTypeManager, and turns the editor's confirmation into this screen's result. The intent
 * extras go on to the fragment as its arguments, so the editor sees the same LOCK_TYPE the screen
 * does.
 */
package galvorix.lockscreenapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.BombEditorFragment;
import galvorix.lockscreenapp.fragment.DoorEditorFragment;
import galvorix.lockscreenapp.fragment.SafeEditorFragment;
import galvorix.lockscreenapp.fragment.SecurePinEditorFragment;

/**
 * Hosts the editor of the lock named by LockTypesActivity.LOCK_TYPE. A confirmed password returns
 * RESULT_OK with the lock's name under LOCK_TYPE.
 */
public class LockEditorActivity extends SecuredActivity implements IEditorCallback {

    private static final String TAG = LockEditorActivity.class.getSimpleName();

    /**
     * Read once in onCreate and returned unchanged in onPasswordConfirmed, so the caller learns
     * which lock was set.
     */
    private String mLockName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // The launching intent must carry extras; this name drives both the title lookup and the
        // fragment choice below.
        mLockName = getIntent().getExtras().getString(LockTypesActivity.LOCK_TYPE);
        Log.d(TAG, "onCreate:" + mLockName);
        getSupportActionBar().setTitle(LockScreenApp.getApp().getLockTypeManager()
                .getLock(mLockName).getDisplayText(this));
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        String fragmentName = null;
        if (mLockName.equals(Common.LockType.PIN))
            fragmentName = SecurePinEditorFragment.class.getName();
        if (mLockName.equals(Common.LockType.BOMB))
            fragmentName = BombEditorFragment.class.getName();
        if (mLockName.equals(Common.LockType.DOOR))
            fragmentName = DoorEditorFragment.class.getName();
        if (mLockName.equals(Common.LockType.SAFE))
            fragmentName = SafeEditorFragment.class.getName();
        // After a recreation the fragment manager restores the editor by itself; attaching again
        // would replace it with a fresh one and lose its state.
        if (savedInstanceState == null) {
            attachFragment(fragmentName, fragmentName, R.id.fragment_container, getIntent().getExtras());
        }
    }

    @Override
    public void onPasswordConfirmed() {
        Intent data = new Intent();
        data.putExtra(LockTypesActivity.LOCK_TYPE, mLockName);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
