/*
 * Exercises the four lock editors end to end. lockTypes opens the lock types grid, and openEditor
 * taps a cell and builds LockEditorActivity from the intent that tap started. Synthesized touches
 * and key clicks feed each editor, and returnResult passes its result back so LockTypesActivity
 * stores it. Success tests then read the stored password from Prefs or DBManager and check the
 * single-lock selection through assertSavedAsSingle; the last two tests check the refusals. Touch
 * coordinates come from each view's laid-out size, and knock gaps from the shadow clock.
 */
package galvorix.lockscreenapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static galvorix.lockscreenapp.view.BombView.WiresColors.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockEditorActivity;
import galvorix.lockscreenapp.activity.LockTypesActivity;
import galvorix.lockscreenapp.activity.TargetsActivity;
import galvorix.lockscreenapp.manager.DBManager;
import galvorix.lockscreenapp.view.BombView.WiresColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The four editors, each opened from the lock types grid and its result handed back to
 * LockTypesActivity, then the refusals they rest on. DoorEditorFragment is instrumented so its
 * System.currentTimeMillis follows the shadow clock the test advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "galvorix.lockscreenapp.fragment.DoorEditorFragment")
public class EditorsTest {

    /** A point (in BombView's 768x1280 design space) on each wire, by WiresColors order, outside the wires hit-tested before it. */
    private static final int[][] WIRE_POINTS = {{60, 320}, {180, 520}, {350, 230}, {450, 145}, {610, 450}, {715, 400}};

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lock types screen after first start, in single mode. */
    static LockTypesActivity lockTypes() {
        // The flag is set before the activity is built so setup treats the app as already started
        // once; idle then runs what setup posted.
        Prefs.setFirstStartFlag(context(), false);
        LockTypesActivity types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        idle();
        return types;
    }

    /** The grid cell of the named lock. */
    public static View cell(Activity types, String name) {
        GridView grid = (GridView) types.findViewById(R.id.grid);
        // Only the grid's laid-out children are searched, so a lock whose cell isn't on screen
        // ends in the AssertionError below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((Button) cell.findViewById(R.id.btn_lock_title)).getText().toString().equals(name)) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** Taps the cell's view (the image in single mode, Edit in multi mode) and starts the editor it asks for. */
    public static LockEditorActivity openEditor(LockTypesActivity types, String name, int viewId) {
        cell(types, name).findViewById(viewId).performClick();
        // The intent the tap started is reused to build the editor, so its extras, LOCK_TYPE among
        // them, reach the editor. Robolectric does not launch started activities itself.
        Intent intent = shadowOf(types).peekNextStartedActivityForResult().intent;
        assertEquals(name, intent.getStringExtra(LockTypesActivity.LOCK_TYPE));
        LockEditorActivity editor = Robolectric.buildActivity(LockEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Hands the finished editor's result back to the lock types screen, as Android does. */
    public static void returnResult(LockTypesActivity types, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request intent, so the shadow can match the
        // result to the pending startActivityForResult.
        shadowOf(types).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** A key of PinView or BombPinView: digits have their value as id, Enter has -1. */
    private static View key(View view, int id) {
        // A Button counts as a key only when its id matches and it has a tag, so any other Button
        // with the same small id is passed over. The search is depth-first and returns the first
        // match.
        if (view instanceof Button && view.getId() == id && view.getTag() != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void typePin(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into its value, e.g. '7' to 7, which is the key's
            // id; the Enter key with id -1 then submits the entry.
            key(pad, digit - '0').performClick();
        }
        key(pad, -1).performClick();
        idle();
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0. The event is recycled after
        // dispatch since obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void cutWires(View bomb, WiresColors... wires) {
        // Fits the 768x1280 design space to the view by the larger of the two ratios. A 384x800
        // view gives max(800/1280, 384/768) = max(0.625, 0.5) = 0.625.
        float scale = Math.max(bomb.getHeight() / 1280f, bomb.getWidth() / 768f);
        for (WiresColors wire : wires) {
            // The point is picked by the wire's ordinal, and a down and an up at that same point
            // make one cut.
            int[] point = WIRE_POINTS[wire.ordinal()];
            touch(bomb, MotionEvent.ACTION_DOWN, point[0] * scale, point[1] * scale);
            touch(bomb, MotionEvent.ACTION_UP, point[0] * scale, point[1] * scale);
        }
    }

    /** One wheel item: a drag in the top-left quarter, from 10 to 60 degrees or back from 60 to 20. */
    public static void turnWheel(View wheel, boolean clockwise) {
        turnWheel(wheel, clockwise ? 10 : 60, clockwise ? 60 : 20);
    }

    /** One wheel item: a drag in the top-left quarter between two angles, in steps of 10 degrees. */
    public static void turnWheel(View wheel, int from, int to) {
        // The centre is the view's middle and r is a quarter of its smaller side. Subtracting both
        // cos and sin terms for angles 0 to 90 keeps every point in the top-left quarter; at 10
        // degrees the point is about 0.98r left of centre and 0.17r above it.
        int cx = wheel.getWidth() / 2, cy = wheel.getHeight() / 2;
        float r = Math.min(cx, cy) / 2f;
        // The loop stops only when angle equals to, so from and to must differ by a multiple of
        // 10. From 10 to 40 sends a down at 10, moves at 20, 30 and 40, then an up at 40.
        int step = from < to ? 10 : -10;
        for (int angle = from; ; angle += step) {
            double rad = Math.toRadians(angle);
            int action = angle == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(wheel, action, (float) (cx - r * Math.cos(rad)), (float) (cy - r * Math.sin(rad)));
            if (angle == to) {
                touch(wheel, MotionEvent.ACTION_UP, (float) (cx - r * Math.cos(rad)), (float) (cy - r * Math.sin(rad)));
                break;
            }
        }
        idle();
    }

    /** Two wheel items, right then left, then Done. */
    public static void enterSafeCode(Activity editor) {
        View wheel = editor.findViewById(R.id.safe_wheel);
        // Two items, one each way, is the smallest count the safe editor accepts, given its [2-6]
        // refusal below.
        turnWheel(wheel, true);
        turnWheel(wheel, false);
        editor.findViewById(R.id.btn_done).performClick();
    }

    /** Knocks on the door after each gap (ms on the shadow clock), then Done. */
    static void knock(Activity editor, long... gaps) {
        View door = editor.findViewById(R.id.door_image);
        for (long gap : gaps) {
            // The clock moves before each knock, so the first gap is only a lead-in and the later
            // ones are the rhythm. knock(editor, 0, 600, 300) records 600 and 300.
            ShadowSystemClock.advanceBy(Duration.ofMillis(gap));
            touch(door, MotionEvent.ACTION_DOWN, 10, 10);
            touch(door, MotionEvent.ACTION_UP, 10, 10);
        }
        editor.findViewById(R.id.btn_done).performClick();
        idle();
    }

    /** The single mode result path: the confirmed lock is saved, made active, and Targets opens. */
    private static void assertSavedAsSingle(LockTypesActivity types, String name) {
        assertEquals(TargetsActivity.class.getName(), shadowOf(types).getNextStartedActivity().getComponent().getClassName());
        assertEquals("single_lock", Prefs.getCurrentLockKind(context()));
        assertEquals(name, Prefs.getSingleLockType(context()));
    }

    @Test
    public void pinEditorStoresThePinConfirmedTwice() {
        LockTypesActivity types = lockTypes();
        LockEditorActivity editor = openEditor(types, "PIN", R.id.iv_lock_type);
        View pad = editor.findViewById(R.id.pin_view);
        typePin(pad, "4071");
        // The first entry is only recorded; the editor asks for the same PIN again.
        assertEquals("Please confirm password", ShadowToast.getTextOfLatestToast());
        typePin(pad, "4071");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor stores nothing itself: the PIN only reaches Prefs once LockTypesActivity
        // handles the result below.
        assertEquals("", Prefs.getPinLockPassword(context()));

        returnResult(types, editor);
        assertEquals("4071", Prefs.getPinLockPassword(context()));
        assertSavedAsSingle(types, "PIN");
    }

    @Test
    public void bombEditorStoresTheWireOrderAndThePin() {
        LockTypesActivity types = lockTypes();
        LockEditorActivity editor = openEditor(types, "BOMB", R.id.iv_lock_type);
        View bomb = editor.findViewById(R.id.bomb);
        // The first round records the three cuts and the second confirms them, after which the PIN
        // pad is shown.
        for (int round = 0; round < 2; round++) {
            cutWires(bomb, GREEN, PURE, RED);
            editor.findViewById(R.id.btn_done).performClick();
        }
        assertEquals("Wires sequence confirmed. Then Enter Pin", ShadowToast.getTextOfLatestToast());
        View pad = editor.findViewById(R.id.bomb_pin_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Two digits are enough for the bomb PIN; the second entry confirms it.
        typePin(pad, "93");
        typePin(pad, "93");

        returnResult(types, editor);
        // GREEN, PURE, RED by their WiresColors ordinals
        assertEquals(Arrays.asList(2L, 5L, 0L), new DBManager(context()).readLockTypeParams("BOMB"));
        assertEquals("93", Prefs.getBombLockPassword(context()));
        assertSavedAsSingle(types, "BOMB");
    }

    @Test
    public void bombEditorRecordsTheWiresAnewAfterAPinThatDiffers() {
        LockEditorActivity editor = openEditor(lockTypes(), "BOMB", R.id.iv_lock_type);
        View bomb = editor.findViewById(R.id.bomb);
        View pad = editor.findViewById(R.id.bomb_pin_view);
        View done = editor.findViewById(R.id.btn_done);
        // Rounds 0 and 1 record and confirm the wires. The differing PINs 12 and 34 then hide the
        // pad and show Done again, so rounds 2 and 3 record and confirm the wires anew.
        for (int round = 0; round < 4; round++) {
            cutWires(bomb, RED, BLUE, ORANGE);
            done.performClick();
            if (round == 1) {
                typePin(pad, "12");
                typePin(pad, "34");
                assertEquals(View.GONE, pad.getVisibility());
                assertEquals(View.VISIBLE, done.getVisibility());
            }
        }
        // A matching PIN pair now ends the editor with RESULT_OK.
        typePin(pad, "56");
        typePin(pad, "56");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void knockEditorStoresTheRhythmKnockedTwice() {
        LockTypesActivity types = lockTypes();
        LockEditorActivity editor = openEditor(types, "KNOCK KNOCK", R.id.iv_lock_type);
        // The 0 ms lead-in is not recorded; the gaps 600 and 300 are.
        knock(editor, 0, 600, 300);
        assertEquals("Password recorded. Please confirm", ShadowToast.getTextOfLatestToast());
        // Only the gaps between knocks are compared, so the 5000 ms lead-in does not matter, and
        // 650 and 280 pass as 600 and 300. The stored values below are the first pass's.
        knock(editor, 5000, 650, 280);

        returnResult(types, editor);
        assertEquals(Arrays.asList(600L, 300L), new DBManager(context()).readLockTypeParams("KNOCK KNOCK"));
        assertSavedAsSingle(types, "KNOCK KNOCK");
    }

    @Test
    public void safeEditorStoresTheWheelItemsEnteredTwice() {
        LockTypesActivity types = lockTypes();
        LockEditorActivity editor = openEditor(types, "SAFE", R.id.iv_lock_type);
        View wheel = editor.findViewById(R.id.safe_wheel);
        // three items: after an odd count the confirm pass still starts clockwise, its hints too
        for (int pass = 0; pass < 2; pass++) {
            turnWheel(wheel, true);
            // Each item flips the direction hint: after a clockwise item it asks for left, after a
            // counter-clockwise one for right.
            assertEquals("Now move left!", ShadowToast.getTextOfLatestToast());
            turnWheel(wheel, false);
            assertEquals("Now move right!", ShadowToast.getTextOfLatestToast());
            turnWheel(wheel, true);
            editor.findViewById(R.id.btn_done).performClick();
        }

        returnResult(types, editor);
        // turned 50 degrees right the wheel reads 100 - 50 / 3.6 = 87; 40 back (10 in all) it reads 98;
        // 50 right again (60 in all) it reads 84
        assertEquals(Arrays.asList(87L, 98L, 84L), new DBManager(context()).readLockTypeParams("SAFE"));
        assertSavedAsSingle(types, "SAFE");
    }
    @Test
    public void pinAndKnockEditorsRefuseASecondEntryThatDiffersAndStartOver() {
        LockEditorActivity pin = openEditor(lockTypes(), "PIN", R.id.iv_lock_type);
        View pad = pin.findViewById(R.id.pin_view);
        typePin(pad, "12");
        // A different second PIN is refused and the editor stays open.
        typePin(pad, "21");
        assertEquals("Password not confirmed", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        // The refusal cleared the first entry, so 21 is now recorded as a new first entry.
        typePin(pad, "21");
        assertEquals("Please confirm password", ShadowToast.getTextOfLatestToast());

        LockEditorActivity door = openEditor(lockTypes(), "KNOCK KNOCK", R.id.iv_lock_type);
        knock(door, 0, 600, 300);
        // The same gaps in the other order are refused.
        knock(door, 0, 300, 600);
        assertEquals("Password not confirmed. Try again...", ShadowToast.getTextOfLatestToast());
        assertFalse(door.isFinishing());
        // After the refusal a rhythm with a single gap is recorded, and 420 then confirms 400.
        knock(door, 0, 400);
        assertEquals("Password recorded. Please confirm", ShadowToast.getTextOfLatestToast());
        knock(door, 0, 420);
        assertEquals(Activity.RESULT_OK, shadowOf(door).getResultCode());
    }

    @Test
    public void bombAndSafeEditorsRefuseCountsOutOfRange() {
        LockEditorActivity editor = openEditor(lockTypes(), "BOMB", R.id.iv_lock_type);
        View bomb = editor.findViewById(R.id.bomb);
        // Two wires is below the minimum of three.
        cutWires(bomb, RED, BLUE);
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Password length have to be in scopes [3-6]!", ShadowToast.getTextOfLatestToast());
        // the refused cuts still count: four more make six
        cutWires(bomb, YELLOW, ORANGE, GREEN, PURE);
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Wires sequence recorded. Please confirm!", ShadowToast.getTextOfLatestToast());
        // seven cuts can't be taken back: the entry starts over from the first pass
        cutWires(bomb, RED, BLUE, RED, BLUE, RED, BLUE, RED);
        editor.findViewById(R.id.btn_done).performClick();
        // After starting over, three fresh cuts are recorded as a new first pass.
        cutWires(bomb, RED, BLUE, YELLOW);
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Wires sequence recorded. Please confirm!", ShadowToast.getTextOfLatestToast());

        editor = openEditor(lockTypes(), "SAFE", R.id.iv_lock_type);
        View wheel = editor.findViewById(R.id.safe_wheel);
        // One item is below the minimum of two.
        turnWheel(wheel, true);
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Password length have to be in scopes [2-6]!", ShadowToast.getTextOfLatestToast());
        // Items 2 to 7 alternate direction, odd ones clockwise, which gives seven items counting
        // the first.
        for (int item = 2; item <= 7; item++) {
            turnWheel(wheel, item % 2 == 1);
        }
        // The toast record is cleared because the refusal repeats the same text as before; without
        // the reset the assert could pass on the old toast.
        ShadowToast.reset();
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Password length have to be in scopes [2-6]!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // the seven items are dropped, so two new ones are recorded
        turnWheel(wheel, true);
        turnWheel(wheel, false);
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals("Password recorded. Please confirm", ShadowToast.getTextOfLatestToast());
    }
}
