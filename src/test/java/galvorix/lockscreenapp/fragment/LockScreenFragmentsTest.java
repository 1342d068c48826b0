/*
 * Runs each lock type's screen in LockScreenActivity, opened through LockScreenTest.lockScreen for
 * a mail package, with input fed through EditorsTest's touch helpers. Passwords are set directly
 * on the lock objects from the app's lock type manager. Outcomes are read from whether the
 * activity finishes and, by reflection, from its private mFailCount. The bomb tests give every
 * sound a one-minute length so the explosion and alarm can be advanced on the main looper's clock.
 * The knock test sleeps the thread between taps rather than moving the shadow clock.
 */
package galvorix.lockscreenapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static galvorix.lockscreenapp.view.BombView.WiresColors.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockScreenActivity;
import galvorix.lockscreenapp.activity.LockScreenTest;
import galvorix.lockscreenapp.model.BombLockType;
import galvorix.lockscreenapp.model.DoorLockType;
import galvorix.lockscreenapp.model.SafeLockType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each lock's screen: a wrong try fails, the right one after it unlocks, and the stored password
 * stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenFragmentsTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Prefs.setFirstStartFlag(mApp, false);
        // Single-lock mode makes the screen show the lock named by setSingleLockType.
        Prefs.setCurrentLockKind(mApp, "single_lock");
        // three tries before the secret question
        Prefs.setPreSecretQuestionAttempts(mApp, 2);
    }

    private LockScreenActivity lockScreen(String lock) {
        // The lock is set before the screen is built so it opens with that lock.
        Prefs.setSingleLockType(mApp, lock);
        return LockScreenTest.lockScreen("com.example.mail", "PACKAGE LISTENER").get();
    }

    /** Stores the BOMB lock's wires red, green, blue and its PIN 2468. */
    private static BombLockType storeBomb() {
        // The lock object comes from the app's manager, so the screen uses the same object and
        // tests can read its PIN back afterwards. The wires are stored by their WiresColors
        // ordinals.
        BombLockType lock = (BombLockType) LockScreenApp.getApp().getLockTypeManager().getLock("BOMB");
        lock.setPassword(new ArrayList<Long>(List.of((long) RED.ordinal(), (long) GREEN.ordinal(), (long) BLUE.ordinal())));
        lock.setPinPassword("2468");
        return lock;
    }

    /** Waits, running the main looper, until the condition holds or a few seconds have passed. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Tries at most 60 times at 100 ms each, about 6 seconds, and returns the result so the
        // caller makes the assertion.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static int failures(LockScreenActivity activity) {
        // mFailCount is private to the activity and is read by its name through reflection.
        return (Integer) org.robolectric.util.ReflectionHelpers.getField(activity, "mFailCount");
    }

    @Test
    public void safeUnlocksWithTheStoredItemsAfterWrongTries() throws Exception {
        SafeLockType lock = (SafeLockType) LockScreenApp.getApp().getLockTypeManager().getLock("SAFE");
        // 87 and 98 are what one clockwise turnWheel and one back produce, as worked out in
        // EditorsTest, so the turns at the end unlock.
        lock.setPassword(new ArrayList<Long>(List.of(87L, 98L)));
        LockScreenActivity activity = lockScreen("SAFE");
        View wheel = activity.findViewById(R.id.safe_wheel);

        // the first item turned to the left, then turned the right way to a wrong value
        EditorsTest.turnWheel(wheel, false);
        assertEquals(1, failures(activity));
        // A 30 degree turn to the right lands on a value other than 87, which counts as a second
        // failure.
        EditorsTest.turnWheel(wheel, 10, 40);
        assertEquals(2, failures(activity));
        EditorsTest.turnWheel(wheel, true);
        EditorsTest.turnWheel(wheel, false);
        assertTrue(activity.isFinishing());
        assertEquals(List.of(87L, 98L), lock.getPassword());
    }

    @Test
    public void bombAsksForThePinAfterAWrongWireAndUnlocksWithTheWiresAfterAWrongPin() throws Exception {
        // every sound lasts a minute, so the looping alarm is still on its first play when it ends
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BombLockType lock = storeBomb();
        LockScreenActivity activity = lockScreen("BOMB");
        View bomb = activity.findViewById(R.id.bomb);
        View pad = activity.findViewById(R.id.bomb_pin_view);

        // RED matches the first stored wire but YELLOW does not, and the wrong wire brings up the
        // PIN pad.
        EditorsTest.cutWires(bomb, RED, YELLOW);
        assertEquals(View.VISIBLE, pad.getVisibility());
        EditorsTest.typePin(pad, "1357");
        // the explosion, then the alarm until the failure is reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        assertEquals(1, failures(activity));

        // After a wrong PIN the wires still unlock, and the stored PIN is left as it was.
        EditorsTest.cutWires(bomb, RED, GREEN, BLUE);
        assertTrue(activity.isFinishing());
        assertEquals("2468", lock.getPinPassword());
    }

    @Test
    public void bombPinAfterAWrongWireUnlocks() throws Exception {
        storeBomb();
        LockScreenActivity activity = lockScreen("BOMB");
        // GREEN is the wrong first wire, yet the right PIN unlocks and counts no failure.
        EditorsTest.cutWires(activity.findViewById(R.id.bomb), GREEN);
        EditorsTest.typePin(activity.findViewById(R.id.bomb_pin_view), "2468");
        assertTrue(activity.isFinishing());
        assertEquals(0, failures(activity));
    }

    @Test
    public void bombAlarmEndsOnAnotherWrongPinAndTheRightPinUnlocksAndSilencesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        storeBomb();
        LockScreenActivity activity = lockScreen("BOMB");
        // The fragment is fetched so its private mMediaPlayer can be read; the field holds the
        // explosion now and the alarm later.
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View pad = activity.findViewById(R.id.bomb_pin_view);
        EditorsTest.cutWires(activity.findViewById(R.id.bomb), YELLOW);
        EditorsTest.typePin(pad, "1357");
        // a second wrong PIN ends the first explosion before its own
        MediaPlayer explosion = ReflectionHelpers.getField(fragment, "mMediaPlayer");
        EditorsTest.typePin(pad, "1111");
        // END means the first explosion's player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(explosion).getState());
        // the explosion, then the alarm plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        MediaPlayer alarm = ReflectionHelpers.getField(fragment, "mMediaPlayer");
        EditorsTest.typePin(pad, "2468");
        assertTrue(activity.isFinishing());
        // The right PIN releases the alarm player, and 20 more seconds bring no late failure.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, failures(activity));
    }

    @Test
    public void bombLeftWhileItsCountdownRunsPlaysAndReportsNothingLater() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BombLockType lock = (BombLockType) LockScreenApp.getApp().getLockTypeManager().getLock("BOMB");
        // A single RED wire is stored, so the YELLOW cut below is wrong and starts the countdown.
        lock.setPassword(new ArrayList<Long>(List.of((long) RED.ordinal())));
        Prefs.setSingleLockType(mApp, "BOMB");
        ActivityController<LockScreenActivity> controller = LockScreenTest.lockScreen("com.example.mail", "PACKAGE LISTENER");
        EditorsTest.cutWires(controller.get().findViewById(R.id.bomb), YELLOW);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Even 90 seconds after the screen is destroyed, no failure has been counted.
        assertEquals(0, failures(controller.get()));
    }

    @Test
    public void bombCutsTheWiresWhereTheyAreDrawnAfterAResize() {
        storeBomb();
        LockScreenActivity activity = lockScreen("BOMB");
        View bomb = activity.findViewById(R.id.bomb);
        // The sound pool is kept so the assert below can show that a resize does not recreate it.
        Object sounds = ReflectionHelpers.getField(bomb, "mSoundPool");
        // the window shrinks to half its size; the artwork and its wires shrink with it
        bomb.measure(View.MeasureSpec.makeMeasureSpec(bomb.getWidth() / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bomb.getHeight() / 2, View.MeasureSpec.EXACTLY));
        bomb.layout(0, 0, bomb.getMeasuredWidth(), bomb.getMeasuredHeight());
        assertSame(sounds, ReflectionHelpers.getField(bomb, "mSoundPool"));
        // cutWires scales the points to the new size, so cuts still land on the drawn wires.
        EditorsTest.cutWires(bomb, RED, GREEN, BLUE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bombTimerStartsOverOnASecondWrongWire() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        storeBomb();
        LockScreenActivity activity = lockScreen("BOMB");
        View bomb = activity.findViewById(R.id.bomb);
        EditorsTest.cutWires(bomb, YELLOW);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        EditorsTest.cutWires(bomb, ORANGE);
        // 12 s after the first wrong wire, 6 s into the new countdown, the right PIN still unlocks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        EditorsTest.typePin(activity.findViewById(R.id.bomb_pin_view), "2468");
        // Idling 90 more seconds shows that the unlock stopped the countdown and nothing reports a
        // failure later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(activity.isFinishing());
        assertEquals(0, failures(activity));
    }

    /** Knocks on the door with the given gaps in milliseconds between the knocks. */
    private static void knock(View door, long... gaps) throws InterruptedException {
        // The first tap has no gap before it; each gap is a real sleep before the next tap.
        tap(door);
        for (long gap : gaps) {
            Thread.sleep(gap);
            tap(door);
        }
    }

    private static void tap(View view) {
        EditorsTest.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        EditorsTest.touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void knockKnockUnlocksWithTheStoredRhythmAfterAWrongOne() throws Exception {
        DoorLockType lock = (DoorLockType) LockScreenApp.getApp().getLockTypeManager().getLock("KNOCK KNOCK");
        lock.setPassword(new ArrayList<Long>(List.of(600L, 600L)));
        final LockScreenActivity activity = lockScreen("KNOCK KNOCK");
        View door = activity.findViewById(R.id.door_image);

        // Gaps of 150 ms don't match the stored 600 and 600. The failure is counted some time
        // after the taps, so it is waited for.
        knock(door, 150, 150);
        assertTrue(waitFor(() -> failures(activity) == 1));
        knock(door, 600, 600);
        assertTrue(waitFor(activity::isFinishing));
        // The right rhythm adds no failure, and the stored rhythm is left as it was.
        assertEquals(1, failures(activity));
        assertEquals(List.of(600L, 600L), lock.getPassword());
    }
}
