/*
 * Drives LockScreenActivity as the service would open it: an intent names the target package and
 * the listener type, and the test checks the broadcasts the screen sends back, whether it finishes
 * and which screen it starts. setUp stores a single PIN lock and a secret question. lockScreen
 * builds the screen and lets it settle, typePin and answer feed it input, and statuses reads back
 * the unlock results sent for the target. Tests change the stored settings before calling
 * lockScreen, because the screen reads them as it opens.
 */
package galvorix.lockscreenapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.BombLockScreenFragment;
import galvorix.lockscreenapp.fragment.EditorsTest;
import galvorix.lockscreenapp.fragment.SecretQuestionFragment;
import galvorix.lockscreenapp.model.BombLockType;
import galvorix.lockscreenapp.model.SecurePinLockType;
import galvorix.lockscreenapp.service.EventListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen the service opens, its tries, the secret question and the result it
 * reports back to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * This is any package other than this app's own. On success such a target is let through
     * rather than sent to the targets screen.
     */
    static final String TARGET = "com.example.mail";

    private Application mApp;

    @Before
    public void setUp() {
        // Every test starts from this state: not a first start, one PIN lock with PIN 4071, and a
        // secret question whose answer is "Hill Street".
        mApp = RuntimeEnvironment.getApplication();
        Prefs.setFirstStartFlag(mApp, false);
        Prefs.setCurrentLockKind(mApp, "single_lock");
        Prefs.setSingleLockType(mApp, "PIN");
        setPin("4071");
        Prefs.setSecretQuestionNumber(mApp, 2);
        Prefs.setSecretAnswer(mApp, "Hill Street");
    }

    /**
     * Sets the PIN on the lock object held by the app's lock type manager and saves its params, so
     * a lock screen built afterwards checks input against this PIN.
     */
    static void setPin(String pin) {
        SecurePinLockType lock = (SecurePinLockType) LockScreenApp.getApp().getLockTypeManager().getLock("PIN");
        lock.setPassword(pin);
        lock.saveParams(LockScreenApp.getAppContext());
    }

    public static ActivityController<LockScreenActivity> lockScreen(String target, String hunterType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        intent.putExtra(EventListenerService.TARGET_NAME, target);
        intent.putExtra(EventListenerService.HUNTER_TYPE, hunterType);
        // setup() runs the activity through create, start and resume. Idling the main looper
        // afterwards lets work posted during that run finish, so the PIN pad is in place before
        // the test types.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Types the digits on the lock screen's PIN pad, then its enter key. */
    static void typePin(View screen, String pin) {
        EditorsTest.typePin(screen.findViewById(R.id.pinView), pin);
    }

    /** The unlock statuses the lock screen has broadcast to the service, in order. */
    static List<String> statuses(String target) {
        List<String> statuses = new ArrayList<String>();
        // Intents are read in the order they were broadcast. A status broadcast naming any other
        // target fails the test through the assertion below.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (EventListenerService.UNLOCK_STATUS_ACTION.equals(intent.getAction())) {
                assertEquals(target, intent.getStringExtra(EventListenerService.TARGET_NAME));
                statuses.add(intent.getStringExtra(EventListenerService.UNLOCK_STATUS));
            }
        }
        return statuses;
    }

    @Test
    public void theRightPinAfterAWrongOneUnlocksTheTarget() {
        // With two tries allowed, one wrong PIN keeps the PIN pad up instead of moving on to the
        // secret question.
        Prefs.setPreSecretQuestionAttempts(mApp, 2);
        LockScreenActivity activity = lockScreen(TARGET, "PACKAGE LISTENER").get();

        typePin(activity.findViewById(R.id.fragment_container), "1111");
        assertFalse(activity.isFinishing());
        typePin(activity.findViewById(R.id.fragment_container), "4071");

        assertTrue(activity.isFinishing());
        assertEquals(List.of("status_success"), statuses(TARGET));
        // Unlocking leaves the stored PIN unchanged.
        assertEquals("4071", Prefs.getPinLockPassword(mApp));
        // another app is let through, not sent to the targets screen
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thisAppItselfOpensTheTargetsOnceUnlocked() {
        // Passing this app's own package name as the target takes the branch that starts
        // TargetsActivity after a right PIN.
        LockScreenActivity activity = lockScreen(mApp.getPackageName(), "PACKAGE LISTENER").get();
        typePin(activity.findViewById(R.id.fragment_container), "4071");
        assertEquals(TargetsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiModeAsksForSlotOneThenSlotTwo() {
        Prefs.setCurrentLockKind(mApp, "multi_lock");
        Prefs.setMultiLockItemType(mApp, "PIN", 1);
        // Slot one is PIN and slot two is BOMB, so a right PIN only moves the screen on to the
        // bomb lock.
        Prefs.setMultiLockItemType(mApp, "BOMB", 2);
        ((BombLockType) LockScreenApp.getApp().getLockTypeManager().getLock("BOMB"))
                .setPassword(new ArrayList<Long>(List.of(0L, 1L, 2L)));
        LockScreenActivity activity = lockScreen(TARGET, "PACKAGE LISTENER").get();

        typePin(activity.findViewById(R.id.fragment_container), "4071");
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof BombLockScreenFragment);
        // Passing the first slot sends no status yet; only the full pair counts as an unlock.
        assertTrue(statuses(TARGET).isEmpty());

        // Called directly in place of solving the bomb lock on screen. It finishes the screen and
        // sends exactly one success status.
        activity.onSuccessUnlock();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("status_success"), statuses(TARGET));
    }

    @Test
    public void afterTheSetTriesTheSecretQuestionTakesOver() {
        // spinner index 1: two tries
        Prefs.setPreSecretQuestionAttempts(mApp, 1);
        // Two wrong PINs are entered here: the first leaves the PIN pad up, and the second hands
        // over to the secret question.
        LockScreenActivity activity = lockScreen(TARGET, "PACKAGE LISTENER").get();
        typePin(activity.findViewById(R.id.fragment_container), "1111");
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SecretQuestionFragment);
        typePin(activity.findViewById(R.id.fragment_container), "2222");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SecretQuestionFragment);
        assertTrue(statuses(TARGET).isEmpty());

        // A lower-case answer against the stored "Hill Street" still succeeds, so the answer is
        // compared without regard to case.
        answer(activity, "hill street");
        assertTrue(activity.isFinishing());
        assertEquals(List.of("status_success"), statuses(TARGET));
    }

    @Test
    public void aWrongAnswerIsAFinalFailureThatGoesHome() {
        // With the default number of tries, one wrong PIN already brings up the secret question,
        // and a wrong answer then ends the attempt.
        LockScreenActivity activity = lockScreen(TARGET, "PACKAGE LISTENER").get();
        typePin(activity.findViewById(R.id.fragment_container), "1111");
        answer(activity, "Elm Road");
        assertFinalFailure(activity);
    }

    @Test
    public void withoutTheSecretQuestionTheLastTryIsAFinalFailure() {
        // With the secret question switched off, running out of tries fails at once.
        Prefs.setUseSecretQuestionFlag(mApp, false);
        LockScreenActivity activity = lockScreen(TARGET, "PACKAGE LISTENER").get();
        typePin(activity.findViewById(R.id.fragment_container), "1111");
        assertFinalFailure(activity);
    }

    @Test
    public void leavingWithoutAnUnlockCountsAsAFailure() {
        ActivityController<LockScreenActivity> controller = lockScreen(TARGET, "PACKAGE LISTENER");
        // Back alone does not close the lock screen. Only pausing and stopping it, as when the
        // user leaves, makes it finish.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // The failure status is checked after destroy, once the whole leave sequence has run.
        assertEquals(List.of("status_fail"), statuses(TARGET));
    }

    @Test
    public void theEndOfACallClosesTheLockScreen() {
        // The lock screen is opened by the phone state listener for the phone app.
        LockScreenActivity activity = lockScreen("com.android.phone", "PHONE STATE LISTENER").get();
        mApp.sendBroadcast(new Intent(EventListenerService.INCOMING_CALL_ACTION_END));
        // Runs the receiver for the call-end broadcast, which closes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Types into the secret question's answer field and taps enter. It then idles the main looper
     * so the answer has been handled before the test checks the result.
     */
    private static void answer(LockScreenActivity activity, String answer) {
        ((EditText) activity.findViewById(R.id.et_answer)).setText(answer);
        activity.findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A final failure finishes the screen, sends one fail status for TARGET and starts the home
     * screen. The home screen is recognised by ACTION_MAIN and CATEGORY_HOME on the next started
     * intent.
     */
    private void assertFinalFailure(LockScreenActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(List.of("status_fail"), statuses(TARGET));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
