/*
 * Background service that watches which package comes to the foreground and the phone call state,
 * and opens LockScreenActivity for targeted packages. PackageListener callbacks and PhoneListener
 * both feed startLockActivity, which records the locked package plus this app in mIgnoredTargets
 * so the same target is not locked again while the lock screen or the unlocked target is shown. A
 * broadcast receiver on UNLOCK_STATUS_ACTION updates that set and mHasUnlockedTarget from the lock
 * screen's result, and onTopTaskChanged clears both once the user moves to a package outside the
 * set. onCreate builds the listeners, onStartCommand starts them once, and onDestroy stops them.
 */
package galvorix.lockscreenapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockScreenActivity;
import galvorix.lockscreenapp.activity.TargetsActivity;
import galvorix.lockscreenapp.listener.PackageListener;

import java.util.HashSet;
import java.util.Set;

public class EventListenerService extends Service {

    private static final String TAG = EventListenerService.class.getSimpleName();
    /**
     * Static, so isRunning() works without an instance; it stops repeated onStartCommand calls
     * from starting the listeners twice and is reset only in onDestroy.
     */
    private static boolean mIsRunning = false;
    private Context mContext;
    private PackageListener mPackageListener;
    /**
     * Packages whose launch must not trigger a lock right now: the target just locked or unlocked
     * and this app's own package.
     */
    private volatile Set<String> mIgnoredTargets;
    private Intent mBlockedIntent;
    private NotificationManager mNotifyManager;
    private PhoneListener mPhoneListener = null;
    /**
     * Set when the lock screen reports success; while true, a top-task change to a package outside
     * mIgnoredTargets ends the unlocked session.
     */
    private boolean mHasUnlockedTarget = false;
    /**
     * True from RINGING until the next IDLE, so only an IDLE that follows a ring removes the phone
     * package and sends the end broadcast.
     */
    private boolean mStartIncomingCall = false;

    public static final String UNLOCK_STATUS_ACTION = "com.example.lockscreenapp.unblockaction";
    public static final String UNLOCK_STATUS_SUCCESS = "status_success";
    public static final String UNLOCK_STATUS_FAIL = "status_fail";

    public static final String INCOMING_CALL_ACTION_START = "com.example.lockscreenapp.incomingcall.start";
    public static final String INCOMING_CALL_ACTION_END = "com.example.lockscreenapp.incomingcall.end";

    /**
     * TARGET_NAME and HUNTER_TYPE go into the lock intent's extras; UNLOCK_STATUS and TARGET_NAME
     * are read back from unlock broadcasts.
     */
    public static final String UNLOCK_STATUS = "unlock_status";
    public static final String TARGET_NAME = "package_name";
    public static final String HUNTER_TYPE = "hunter_type";

    private BroadcastReceiver mUnblockStatusReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mContext = this;
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mIgnoredTargets = new HashSet<String>();
        mPackageListener = new PackageListener(mContext);
        mPhoneListener = new PhoneListener();

        // listen for unlock results from lockscreen
        mUnblockStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Status receiver:" + intent.getAction());
                // A broadcast missing either the status or the target extra is ignored.
                if (intent != null && intent.getExtras().containsKey(UNLOCK_STATUS) && intent.getExtras().containsKey(TARGET_NAME)) {
                    if (intent.getExtras().getString(UNLOCK_STATUS).equals(UNLOCK_STATUS_FAIL)) {
                        Log.d(TAG, "Status:status_fail for package:" + intent.getExtras().getString(TARGET_NAME));
                        // Clearing the set after a failed unlock means the next launch of the
                        // target locks again.
                        mIgnoredTargets.clear();
                        Log.d(TAG, "InvisibleTargets count:" + mIgnoredTargets.size());
                    } else if (intent.getExtras().getString(UNLOCK_STATUS).equals(UNLOCK_STATUS_SUCCESS)) {
                        Log.d(TAG, "Status:status_success for package:" + intent.getExtras().getString(TARGET_NAME));
                        // On success for a target other than this app, this app's own package
                        // leaves the set, so only the unlocked target stays ignored until
                        // onTopTaskChanged resets it.
                        if (!intent.getExtras().getString(TARGET_NAME).equals(mContext.getPackageName())) {
                            mIgnoredTargets.remove(mContext.getPackageName());
                        }
                        mHasUnlockedTarget = true;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(UNLOCK_STATUS_ACTION);
        registerReceiver(mUnblockStatusReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "OnStartCommand " + startId + ": " + intent);
        int res;
        // While first-start setup is pending the service stops itself and returns START_NOT_STICKY
        // so the system does not recreate it; otherwise START_STICKY asks for recreation after the
        // process is killed.
        if (Prefs.getFirstStartFlag(mContext)) {
            Log.d(TAG, "FIRST START. Waiting for setup...");
            stopSelf();
            res = START_NOT_STICKY;
        } else {
            res = START_STICKY;
            if (mIsRunning) { // service already running, do nothing!!!
                Log.d(TAG, "service is already running...");
            } else {
                Log.d(TAG, "service is stopped. Starting...");
                mPackageListener.start(new PackageListener.PackageListenerCallback() {
                    @Override
                    public void onTargetedPackageLaunched(String packName) {
                        // Launches of ignored packages are skipped, so the lock screen is not
                        // reopened over the target it already guards or over this app.
                        if (!mIgnoredTargets.contains(packName)) {
                            Log.d(TAG, "onTargetedPackageLaunched:Package caught:" + packName);
                            startLockActivity(packName, Common.HanterType.PACKAGE_LISTENER);
                        }
                    }

                    @Override
                    public void onTopTaskChanged(String packName) {
                        Log.d(TAG, "onTopTaskChanged:" + packName);
                        // if top task was blocked by lockscreen and another task is visible - reset all data
                        if (mHasUnlockedTarget) {
                            // if current package is not ignored
                            // reset flag mHasUnlockedTarget and ignored targets
                            if (!mIgnoredTargets.contains(packName)) {
                                Log.d(TAG, "onTopTaskChanged: reset current unblocked");
                                mHasUnlockedTarget = false;
                                mIgnoredTargets.clear();
                            }
                        }
                    }
                });
                //Listen to phone events
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Delivers call-state changes to PhoneListener; the matching LISTEN_NONE call in
                // onDestroy ends them.
                telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

                mIsRunning = true;
                // sendNotif checks the same preference again before posting.
                if (Prefs.getShowNotificationFlag(mContext)) {
                    String message = "Service is running...";
                    sendNotif(R.drawable.lock_all, message);
                }
            }
        }
        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reflects the static flag of this process only.
     */
    public static boolean isRunning() {
        return mIsRunning;
    }


    /**
     * Synchronized so calls from the package callback and from PhoneListener cannot interleave
     * while the ignore set and mBlockedIntent are rebuilt.
     */
    private synchronized void startLockActivity(String pack, String hunterType) {
        mBlockedIntent = new Intent(mContext, LockScreenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when a Service context starts an activity.
        mBlockedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "Starting lockscreen for:" + pack);
        // Clear-then-add leaves exactly two entries; for example, locking com.android.phone drops
        // any earlier unlocked target from the set.
        mIgnoredTargets.clear();
        mIgnoredTargets.add(pack);
        //always ignore own package
        mIgnoredTargets.add(mContext.getPackageName());

        Bundle b = new Bundle();
        b.putString(TARGET_NAME, pack);
        b.putString(HUNTER_TYPE, hunterType);
        mBlockedIntent.putExtras(b);

        startActivity(mBlockedIntent);
    }

    private void sendNotif(int iconId, String text) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(iconId)
                        .setContentTitle("LockScreen App")
                        .setContentText(text);
        Intent resultIntent = new Intent(this, TargetsActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so every
        // notification opens TargetsActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(false);
        // Ongoing keeps the notification from being swiped away while the service runs.
        mBuilder.setOngoing(true);
        //send notification
        if (Prefs.getShowNotificationFlag(mContext)) {
            // A fixed id of 1 makes the running and stopped notifications replace each other
            // instead of stacking.
            mNotifyManager.notify(1, mBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mPackageListener.stop();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(mUnblockStatusReceiver);
        // Resetting the flag lets a later onStartCommand start the listeners again.
        mIsRunning = false;
        String message = "Service has stopped...";
        sendNotif(R.drawable.unlock_all, message);
    }

    /**
     * Listener for phone call state events
     */
    class PhoneListener extends PhoneStateListener {
        public final String PHONE_PACKAGE = "com.android.phone";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d(TAG, "onCallStateChanged: incoming call:" + incomingNumber + " state:" + state);
            // With the preference off every call state is ignored, including the IDLE cleanup, so
            // mStartIncomingCall keeps whatever value it had.
            if (Prefs.getUseIncomingCallLock(mContext)) {
                Log.d(TAG, "onCallStateChanged state: use incoming call lock");
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mStartIncomingCall) {
                            // The phone package stays targeted only for the duration of a call
                            // that began ringing, so opening the phone app afterwards is not
                            // locked.
                            LockScreenApp.getApp().getDataSource().deleteFromTargetedSet(PHONE_PACKAGE);
                            mStartIncomingCall = false;
                            Intent intent = new Intent(INCOMING_CALL_ACTION_END);
                            sendBroadcast(intent);
                        }
                        Log.d(TAG, "onCallStateChanged state: incoming call: CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d(TAG, "onCallStateChanged: incoming call: CALL_STATE_OFFHOOK");
                        // No state changes on answering; mStartIncomingCall stays true so the IDLE
                        // after the call still runs the cleanup.
                        System.out.println("call Activity off hook");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d(TAG, "onCallStateChanged: incoming call: CALL_STATE_RINGING");
                        // Order matters: the flag and start broadcast come first, then the phone
                        // package is targeted, then the lock screen opens with the
                        // PHONE_STATE_LISTENER hunter type.
                        mStartIncomingCall = true;
                        Intent intent = new Intent(INCOMING_CALL_ACTION_START);
                        sendBroadcast(intent);
                        // add com.android.phone to targeted set
                        LockScreenApp.getApp().getDataSource().addToTargetedSet(PHONE_PACKAGE);
                        // CALL_STATE_RINGING
                        startLockActivity(PHONE_PACKAGE, Common.HanterType.PHONE_STATE_LISTENER);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
