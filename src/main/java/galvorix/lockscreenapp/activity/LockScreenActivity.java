/*
 * Runs one unlock session for a guarded target: it resolves the target's label and icon, queues
 * the locks from LockTypeManager, shows them one at a time as fragments and counts failures.
 * Success and failure both end in sendStatus, which broadcasts UNLOCK_STATUS_ACTION with the
 * target name, and onDestroy reports a failure if neither did. While the session runs, losing
 * window focus pulls the task back to the front; the flag allowing this is cleared before every
 * deliberate exit.
 */
package galvorix.lockscreenapp.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.BombLockScreenFragment;
import galvorix.lockscreenapp.fragment.DoorLockScreenFragment;
import galvorix.lockscreenapp.fragment.LockScreenFragment;
import galvorix.lockscreenapp.fragment.SafeLockScreenFragment;
import galvorix.lockscreenapp.fragment.SecretQuestionFragment;
import galvorix.lockscreenapp.fragment.SecurePinLockScreenFragment;
import galvorix.lockscreenapp.manager.CameraManager;
import galvorix.lockscreenapp.manager.LockTypeManager;
import galvorix.lockscreenapp.manager.TargetManager;
import galvorix.lockscreenapp.model.TargetModel;
import galvorix.lockscreenapp.service.EventListenerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Started by EventListenerService for TARGET_NAME and HUNTER_TYPE. Shows the active lock, or the
 * two multi-mode locks one after the other, and reports the result back to the service. After the
 * set number of failed tries the secret question takes the lock's place when it is on.
 */
public class LockScreenActivity extends SecuredActivity implements LockScreenFragment.IResultCallback {

    private final static String TAG = LockScreenActivity.class.getSimpleName()+" "+ EventListenerService.class.getSimpleName();

    private String mTargetName;
    /**
     * Queue of lock names: one entry in single mode, otherwise the active multi-mode locks in the
     * order the manager returns them.
     */
    private ArrayList<String> mLocks = new ArrayList<String>();
    /**
     * Index of the lock now shown; it only grows, and reaching mLocks.size() means every lock was
     * passed.
     */
    private int mCurrentLock = 0;
    /**
     * Counts failures over the whole session and is never reset, not even when one lock of a
     * multi-mode queue is passed.
     */
    private int mFailCount = 0;
    private boolean mCloseSystemDialogEnabled = true;
    private boolean mStatusSent = false;
    private BroadcastReceiver mCallEndReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen_activity);

        mTargetName = getIntent().getExtras().getString(EventListenerService.TARGET_NAME);
        String hunterType = getIntent().getExtras().getString(EventListenerService.HUNTER_TYPE);
        Log.d(TAG, "onCreate:" + mTargetName + " " + hunterType);

        // A null model leaves the title on the raw target name and the image view as the layout
        // set it.
        TargetModel target = new TargetManager(this).getTargetModelByHunterType(this, hunterType, mTargetName);
        TextView title = (TextView) findViewById(R.id.targetTitle);
        if (target != null) {
            title.setText(target.getLabel());
            ((ImageView) findViewById(R.id.targetImage)).setImageDrawable(target.getIcon());
        } else {
            title.setText(mTargetName);
        }

        LockTypeManager manager = LockScreenApp.getApp().getLockTypeManager();
        if (manager.getCurrentLockKind().equals(Common.LockKind.MULTI_LOCK)) {
            Collections.addAll(mLocks, manager.getActiveMultiModeLocks());
        } else {
            mLocks.add(manager.getActiveSingleModeLock());
        }
        showLock();

        // An ending call finishes the screen; with no status sent yet, onDestroy then reports a
        // failure.
        mCallEndReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mCallEndReceiver, new IntentFilter(EventListenerService.INCOMING_CALL_ACTION_END));
    }

    /**
     * Replaces whatever the container holds with the lock screen fragment of the current queue
     * entry; no arguments are passed.
     */
    private void showLock() {
        String lock = mLocks.get(mCurrentLock);
        String fragmentName = null;
        if (lock.equals(Common.LockType.PIN))
            fragmentName = SecurePinLockScreenFragment.class.getName();
        if (lock.equals(Common.LockType.BOMB))
            fragmentName = BombLockScreenFragment.class.getName();
        if (lock.equals(Common.LockType.DOOR))
            fragmentName = DoorLockScreenFragment.class.getName();
        if (lock.equals(Common.LockType.SAFE))
            fragmentName = SafeLockScreenFragment.class.getName();
        attachFragment(fragmentName, fragmentName, R.id.fragment_container, null);
    }

    public void setCloseSystemDialogFlag(boolean enabled) {
        mCloseSystemDialogEnabled = enabled;
    }

    /**
     * Like SecretQuestionActivity, the lock screen pulls itself back to the front while it waits.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a loss of focus acts, regaining it does nothing; the broadcast asks the system to
        // close the dialog or panel that took the focus.
        if (!hasFocus && mCloseSystemDialogEnabled) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(this.getTaskId(), 1);
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }

    @Override
    public void onBackPressed() { }

    @Override
    public void onSuccessUnlock() {
        // Example with two multi-mode locks: the first success moves the index to 1 and shows the
        // second lock, the second moves it to 2, which equals the size and ends the session.
        mCurrentLock++;
        if (mCurrentLock < mLocks.size()) {
            showLock();
        } else {
            // Cleared first so that starting TargetsActivity and finishing do not trigger the pull
            // back to the front.
            mCloseSystemDialogEnabled = false;
            activityOnSuccess();
        }
    }

    /**
     * Spinner index i of the tries setting means i + 1 failed tries before the secret question.
     */
    @Override
    public void onFailUnlock() {
        mFailCount++;
        Log.d(TAG, "onFailUnlock:" + mFailCount);
        // Worked example: with a stored value of 2 the third failure gives 3 >= 3; since the count
        // keeps growing, every later failure meets the test as well.
        if (mFailCount >= Prefs.getPreSecretQuestionAttempts(this) + 1) {
            if (Prefs.getUseSecretQuestionFlag(this)) {
                String name = SecretQuestionFragment.class.getName();
                attachFragment(name, name, R.id.fragment_container, null);
            } else {
                activityOnFail();
            }
        }
    }

    public void activityOnSuccess() {
        sendStatus(EventListenerService.UNLOCK_STATUS_SUCCESS);
        // When the guarded target is this app itself, a successful unlock opens its main screen;
        // the names are compared without regard to case.
        if (mTargetName.equalsIgnoreCase(getPackageName())) {
            startActivity(new Intent(this, TargetsActivity.class));
        }
        finish();
    }

    public void activityOnFail() {
        sendStatus(EventListenerService.UNLOCK_STATUS_FAIL);
        // The photo is only requested here; its callback saves and mails it on its own while this
        // method goes on to leave the screen.
        if (Prefs.getUseCameraFlag(this)) {
            takePhoto();
        }
        mCloseSystemDialogEnabled = false;
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }

    /**
     * Takes a front-camera photo, saves it and hands it to the app to be e-mailed.
     */
    private void takePhoto() {
        final CameraManager cameraManager = new CameraManager(this);
        Camera camera = cameraManager.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (camera == null) {
            Log.d(TAG, "takePhoto: no front camera");
            return;
        }
        // A preview surface must exist before startPreview and takePicture; an unattached
        // SurfaceTexture gives one without a visible view. If setting it fails the error is only
        // logged and the preview is started anyway.
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            Log.e(TAG, "takePhoto: no preview", e);
        }
        camera.startPreview();
        // Only the JPEG callback is passed; it releases the camera before anything else, then
        // mails the saved file's path with the target name only when savePicture returned a Uri.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.release();
                Uri picture = cameraManager.savePicture(data);
                if (picture != null) {
                    LockScreenApp.getApp().sendEmailMessage(picture.getPath(), mTargetName);
                }
            }
        });
    }

    private void sendStatus(String status) {
        mStatusSent = true;
        Intent intent = new Intent(EventListenerService.UNLOCK_STATUS_ACTION);
        intent.putExtra(EventListenerService.UNLOCK_STATUS, status);
        intent.putExtra(EventListenerService.TARGET_NAME, mTargetName);
        sendBroadcast(intent);
    }

    /**
     * Leaving without an unlock counts as a failure, so the service never keeps the target open.
     */
    @Override
    public void onDestroy() {
        // After activityOnSuccess or activityOnFail the flag is already set; a finish from the
        // call-end receiver or from the system arrives here with it clear.
        if (!mStatusSent) {
            sendStatus(EventListenerService.UNLOCK_STATUS_FAIL);
        }
        unregisterReceiver(mCallEndReceiver);
        super.onDestroy();
    }
}
