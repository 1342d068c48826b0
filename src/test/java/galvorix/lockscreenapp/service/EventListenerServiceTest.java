/*
 * Runs EventListenerService under Robolectric's ServiceController, with shadows standing in for
 * the ActivityManager, the TelephonyManager and the NotificationManager. The app on top is faked
 * by replacing the task list, and the package listener picks it up while polling, so
 * nextStartedActivity idles the main looper and sleeps in a loop until a lock screen is launched.
 * Unlock results go back to the service as UNLOCK_STATUS_ACTION broadcasts. Call states are pushed
 * through the telephony shadow, and the call lock acts on them at once. tearDown destroys any
 * service left running so its listeners stop before the next test.
 */
package galvorix.lockscreenapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.activity.LockScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The guard service watches the app on top and the phone's calls, and opens the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListenerServiceTest {

    private static final String LOCKED = "com.example.mail";

    private Application mApp;
    /**
     * Null until startService; a test that destroys the service itself sets this back to null so
     * tearDown doesn't destroy it a second time.
     */
    private ServiceController<EventListenerService> mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A package that is not locked is on top at first.
        setTop("com.example.launcher");
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
    }

    private void setTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // The task list is replaced with one task, so the given package is the only app on top.
        shadowOf((ActivityManager) mApp.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    private void startService() {
        // create and then one start command, with flags 0 and start id 1.
        mService = Robolectric.buildService(EventListenerService.class).create().startCommand(0, 1);
    }

    /** The next screen the service opens within the package listener's next polls, or null. */
    private Intent nextStartedActivity() throws InterruptedException {
        // Thirty rounds of 50 ms give the polling about 1.5 seconds before null is returned.
        for (int i = 0; i < 30; i++) {
            // Idling first runs anything the service has posted to the main thread before the
            // started activities are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void assertLockScreen(Intent intent, String target, String hunterType) {
        assertNotNull(intent);
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(target, intent.getStringExtra(EventListenerService.TARGET_NAME));
        assertEquals(hunterType, intent.getStringExtra(EventListenerService.HUNTER_TYPE));
    }

    private void sendStatus(String status) {
        Intent intent = new Intent(EventListenerService.UNLOCK_STATUS_ACTION);
        intent.putExtra(EventListenerService.UNLOCK_STATUS, status);
        intent.putExtra(EventListenerService.TARGET_NAME, LOCKED);
        mApp.sendBroadcast(intent);
        // Idling delivers the broadcast to the service's receiver before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void duringFirstStartTheServiceStopsItself() {
        // The first-start flag is not cleared in this test.
        startService();
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertFalse(EventListenerService.isRunning());
        // A second start command gives START_NOT_STICKY as well.
        assertEquals(Service.START_NOT_STICKY, mService.get().onStartCommand(null, 0, 2));
    }

    @Test
    public void aLockedAppOnTopIsLockedUntilUnlockedAndLockedAgainAfterAnotherApp() throws Exception {
        Prefs.setFirstStartFlag(mApp, false);
        // With this flag on, the service shows notification id 1 while it runs.
        Prefs.setShowNotificationFlag(mApp, true);
        LockScreenApp.getApp().getDataSource().addToTargetedSet(LOCKED);
        setTop(LOCKED);
        startService();
        assertTrue(EventListenerService.isRunning());
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1));

        assertLockScreen(nextStartedActivity(), LOCKED, "PACKAGE LISTENER");
        // a failed try leaves it locked
        sendStatus(EventListenerService.UNLOCK_STATUS_FAIL);
        // After a failed try the lock screen is launched again for the same package.
        assertLockScreen(nextStartedActivity(), LOCKED, "PACKAGE LISTENER");

        sendStatus(EventListenerService.UNLOCK_STATUS_SUCCESS);
        // Launches queued before the success are dropped, so the null below covers only what comes
        // after it.
        shadowOf(mApp).clearNextStartedActivities();
        // Null over the whole wait: once unlocked, the package stays open while it remains on top.
        assertNull(nextStartedActivity());

        setTop("com.example.launcher");
        // 700 ms lets the polling see the launcher on top before the locked app comes back.
        Thread.sleep(700);
        setTop(LOCKED);
        assertLockScreen(nextStartedActivity(), LOCKED, "PACKAGE LISTENER");
    }

    @Test
    public void aRingingCallIsLockedWhileTheCallLockIsOn() throws Exception {
        Prefs.setFirstStartFlag(mApp, false);
        Prefs.setUseIncomingCallLock(mApp, true);
        startService();
        TelephonyManager phone = (TelephonyManager) mApp.getSystemService(TelephonyManager.class);

        // The launch is read at once, with no idling or waiting: a ringing call opens the lock
        // screen straight away.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertLockScreen(shadowOf(mApp).getNextStartedActivity(), "com.android.phone", "PHONE STATE LISTENER");
        // While the call rings, the phone package is in the targeted set.
        assertTrue(LockScreenApp.getApp().getDataSource().getTargetedSet().contains("com.android.phone"));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(LockScreenApp.getApp().getDataSource().getTargetedSet().contains("com.android.phone"));
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The end-of-call broadcast is the last one sent.
        assertEquals(EventListenerService.INCOMING_CALL_ACTION_END, broadcasts.get(broadcasts.size() - 1).getAction());

        // a stopped service no longer locks calls
        mService.destroy();
        mService = null;
        // With the service destroyed, the ringing state reaches no listener and nothing is
        // launched.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
