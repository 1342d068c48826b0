/*
 * Walks the setup flow as a user would. StartActivity and the splash route to the lock types
 * screen or the targets screen according to the first start flag. The lock types grid opens
 * editors and settings tabs for a result, and each child's result is fed back to decide what comes
 * next. Helpers from EditorsTest open editors, type input and return a child's result to its
 * caller, and behind adds the pause, stop and restart a device applies around that. Tests that
 * need a first start leave the flag at its default, which these tests treat as set.
 */
package galvorix.lockscreenapp.activity;

import static galvorix.lockscreenapp.fragment.EditorsTest.cell;
import static galvorix.lockscreenapp.fragment.EditorsTest.context;
import static galvorix.lockscreenapp.fragment.EditorsTest.enterSafeCode;
import static galvorix.lockscreenapp.fragment.EditorsTest.idle;
import static galvorix.lockscreenapp.fragment.EditorsTest.openEditor;
import static galvorix.lockscreenapp.fragment.EditorsTest.returnResult;
import static galvorix.lockscreenapp.fragment.EditorsTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.BombEditorFragment;
import galvorix.lockscreenapp.manager.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Start routing, splash, the lock types screen in both modes, the first-start chain
 * and SecuredActivity's rule, run as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {

    private static void assertStarted(Activity from, Class<?> expected) {
        // Consumes the next started intent, so each call checks a later start than the one before.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static int drawableId(View cell, int viewId) {
        // Reads which drawable resource the image was made from, so the grid's active, inactive
        // and badge images can be compared with R.drawable ids.
        return shadowOf(((ImageView) cell.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static void changeMode(Activity types) {
        // The menu item is clicked through its view in the window's decor view, as a tap on the
        // toolbar would be.
        types.getWindow().getDecorView().findViewById(R.id.menu_change_mode).performClick();
        idle();
    }

    /** Opens the lock's editor from the grid and confirms the PIN in it. */
    private static LockEditorActivity confirmPin(LockTypesActivity types, int viewId, String pin) {
        // viewId picks which control in the cell opens the editor: the lock image at first start,
        // or the edit button in multi mode. The PIN is typed twice, once to enter it and once to
        // confirm it.
        LockEditorActivity editor = openEditor(types, "PIN", viewId);
        typePin(editor.findViewById(R.id.pin_view), pin);
        typePin(editor.findViewById(R.id.pin_view), pin);
        return editor;
    }

    /** The next settings screen the lock types screen asked for, checked to show the one tab. */
    private static SettingsActivity settingsTab(LockTypesActivity types, String tab) {
        // Peeks without consuming, so the request stays queued and a later getNextStartedActivity
        // still returns it.
        Intent intent = shadowOf(types).peekNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.ONE_TAB_MODE, intent.getStringExtra(SettingsActivity.TAB_MODE));
        assertEquals(tab, intent.getStringExtra(SettingsActivity.ONE_TAB_MODE_TAB_NAME));
        // The settings screen is built from that same intent, so it must show only the requested
        // tab, which the single page in its pager confirms.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((ViewPager) settings.findViewById(R.id.pager)).getAdapter().getCount());
        return settings;
    }

    /** As on a device: the screen goes behind its child, then comes back with the child's result. */
    private static void behind(ActivityController<LockTypesActivity> types, Activity child) {
        // Stopping a screen that waits for a result must not finish it. The child's result then
        // arrives after restart, as on a device.
        types.pause().stop();
        assertFalse(types.get().isFinishing());
        types.restart();
        returnResult(types.get(), child);
        // The result may itself finish the screen, as the last step of the first start chain does,
        // so the screen is resumed only when it stays open.
        if (!types.get().isFinishing()) {
            types.resume();
        }
    }

    @Test
    public void startActivityOpensLockTypesOnFirstStartAndTargetsAfter() {
        // Uses the app's launcher intent, so StartActivity opens as it would from the home screen.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The first start flag has not been set yet, so StartActivity routes to LockTypesActivity.
        assertStarted(start, LockTypesActivity.class);
        assertTrue(start.isFinishing());

        Prefs.setFirstStartFlag(context(), false);
        start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertStarted(start, TargetsActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashOpensLockTypesAfterFiveSeconds() throws InterruptedException {
        // The splash is waited for on the wall clock. The loop polls every 50 ms until the splash
        // finishes, and the 15000 ms cap stops the test from hanging if it never does.
        long begin = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        while (!splash.isFinishing() && System.currentTimeMillis() - begin < 15000) {
            Thread.sleep(50);
        }
        // At least 5000 ms must have passed before LockTypesActivity was started.
        assertTrue(System.currentTimeMillis() - begin >= 5000);
        assertStarted(splash, LockTypesActivity.class);
    }

    @Test
    public void singleModeGridNamesTheLocksShowsTheActiveOneTheirInfoAndOpensTheirEditor() {
        Prefs.setCurrentLockKind(context(), "single_lock");
        Prefs.setSingleLockType(context(), "SAFE");
        Prefs.setFirstStartFlag(context(), false);
        LockTypesActivity types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        idle();
        // With SAFE as the single lock, only its image is drawn active; the other three stay
        // inactive.
        assertEquals(LockTypesActivity.SINGLE_MODE, types.getSupportActionBar().getTitle());
        assertEquals(R.drawable.safe_selector_active, drawableId(cell(types, "SAFE"), R.id.iv_lock_type));
        assertEquals(R.drawable.pin_selector_inactive, drawableId(cell(types, "PIN"), R.id.iv_lock_type));
        assertEquals(R.drawable.door_selector_inactive, drawableId(cell(types, "KNOCK KNOCK"), R.id.iv_lock_type));
        assertEquals(R.drawable.bomb_selector_inactive, drawableId(cell(types, "BOMB"), R.id.iv_lock_type));

        // The info button opens a dialog fragment tagged "LockTooltip" whose title carries that
        // lock's description.
        cell(types, "BOMB").findViewById(R.id.btn_lock_info).performClick();
        idle();
        DialogFragment tooltip = (DialogFragment) types.getSupportFragmentManager().findFragmentByTag("LockTooltip");
        assertTrue(tooltip.getDialog().isShowing());
        assertEquals(context().getString(R.string.bomb_lock_description),
                ((TextView) tooltip.getView().findViewById(R.id.info_title)).getText().toString());

        // Tapping the lock image opens LockEditorActivity showing that lock's editor fragment.
        LockEditorActivity editor = openEditor(types, "BOMB", R.id.iv_lock_type);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BombEditorFragment);
    }

    @Test
    public void theLockTooltipShowsItsLockAgainWhenTheScreenIsRecreated() {
        Prefs.setFirstStartFlag(context(), false);
        ActivityController<LockTypesActivity> controller = Robolectric.buildActivity(LockTypesActivity.class).setup();
        idle();
        cell(controller.get(), "SAFE").findViewById(R.id.btn_lock_info).performClick();
        idle();
        // After recreation the tooltip is found again by its tag and still describes SAFE, the
        // lock it was opened for.
        controller.recreate();
        idle();
        DialogFragment tooltip = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("LockTooltip");
        assertEquals(context().getString(R.string.safe_lock_description),
                ((TextView) tooltip.getView().findViewById(R.id.info_title)).getText().toString());
    }

    @Test
    public void multiModeIsRefusedAtFirstStartThenPairsTwoLocksAndDeselectsAnActiveOne() {
        LockTypesActivity types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        idle();
        // The first start flag is still at its default here, so the switch is refused with a toast
        // and the title stays on single mode.
        changeMode(types);
        assertEquals("Cannot use multimode at first start!", ShadowToast.getTextOfLatestToast());
        assertEquals(LockTypesActivity.SINGLE_MODE, types.getSupportActionBar().getTitle());

        Prefs.setFirstStartFlag(context(), false);
        changeMode(types);
        assertEquals(LockTypesActivity.MULTI_MODE, types.getSupportActionBar().getTitle());
        // A confirmed PIN in multi mode becomes slot one and gets the first badge.
        returnResult(types, confirmPin(types, R.id.btn_edit, "55"));
        assertEquals(R.drawable.ic_lock_one, drawableId(cell(types, "PIN"), R.id.iv_lock_index));
        // tapping the active lock deselects it
        cell(types, "PIN").findViewById(R.id.iv_lock_type).performClick();
        idle();
        assertEquals(View.GONE, cell(types, "PIN").findViewById(R.id.iv_lock_index).getVisibility());
        assertEquals(R.drawable.pin_selector_inactive, drawableId(cell(types, "PIN"), R.id.iv_lock_type));

        // SAFE is edited after PIN was deselected, so SAFE takes slot one. Its code is entered
        // twice, as the PIN was.
        LockEditorActivity safe = openEditor(types, "SAFE", R.id.btn_edit);
        enterSafeCode(safe);
        enterSafeCode(safe);
        returnResult(types, safe);
        assertEquals(R.drawable.ic_lock_one, drawableId(cell(types, "SAFE"), R.id.iv_lock_index));
        // A second lock completes the pair: PIN becomes slot two, the pair and the new PIN are
        // stored, and TargetsActivity is started.
        returnResult(types, confirmPin(types, R.id.btn_edit, "66"));

        assertEquals("multi_lock", Prefs.getCurrentLockKind(context()));
        assertEquals("SAFE", Prefs.getMultiLockItemType(context(), 1));
        assertEquals("PIN", Prefs.getMultiLockItemType(context(), 2));
        assertEquals("66", Prefs.getPinLockPassword(context()));
        // SAFE's params are read back from the lock database, where the editor stored them.
        assertEquals(Arrays.asList(87L, 98L), new DBManager(context()).readLockTypeParams("SAFE"));
        assertStarted(types, TargetsActivity.class);
        // back in multi mode the pair shows its badges
        types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        // A fresh screen switched to multi mode reads the stored pair and badges each lock with
        // its slot.
        changeMode(types);
        assertEquals(R.drawable.ic_lock_one, drawableId(cell(types, "SAFE"), R.id.iv_lock_index));
        assertEquals(R.drawable.ic_lock_two, drawableId(cell(types, "PIN"), R.id.iv_lock_index));
    }

    @Test
    public void aLockEditedBesideTheStoredPairStartsANewPair() {
        Prefs.setFirstStartFlag(context(), false);
        Prefs.setCurrentLockKind(context(), "multi_lock");
        // This stored SAFE and BOMB pair is replaced by the edits below.
        Prefs.setMultiLockItemType(context(), "SAFE", 1);
        Prefs.setMultiLockItemType(context(), "BOMB", 2);
        LockTypesActivity types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        changeMode(types);
        // Editing PIN starts a new selection with PIN as slot one. The stored pair is not shown as
        // selected, so SAFE has no badge.
        returnResult(types, confirmPin(types, R.id.btn_edit, "77"));
        assertEquals(R.drawable.ic_lock_one, drawableId(cell(types, "PIN"), R.id.iv_lock_index));
        assertEquals(View.GONE, cell(types, "SAFE").findViewById(R.id.iv_lock_index).getVisibility());

        LockEditorActivity safe = openEditor(types, "SAFE", R.id.btn_edit);
        enterSafeCode(safe);
        enterSafeCode(safe);
        returnResult(types, safe);
        // The stored pair is replaced by PIN then SAFE, in the order they were edited.
        assertEquals("PIN", Prefs.getMultiLockItemType(context(), 1));
        assertEquals("SAFE", Prefs.getMultiLockItemType(context(), 2));
        assertEquals("77", Prefs.getPinLockPassword(context()));
        assertStarted(types, TargetsActivity.class);
    }

    @Test
    public void firstStartRunsEditorSecurityTabCameraTabThenTargetsAndOnlyThenClearsTheFlag() {
        ActivityController<LockTypesActivity> controller = Robolectric.buildActivity(LockTypesActivity.class).setup();
        LockTypesActivity types = controller.get();
        idle();
        // At first start, a single lock chosen with its PIN is stored and leads on to the security
        // tab.
        behind(controller, confirmPin(types, R.id.iv_lock_type, "2580"));
        assertEquals("2580", Prefs.getPinLockPassword(context()));
        assertEquals("PIN", Prefs.getSingleLockType(context()));

        SettingsActivity security = settingsTab(types, SettingsActivity.TAB_NAME_SECURITY);
        ((EditText) security.findViewById(R.id.questionAnswer)).setText("Elm street");
        ((EditText) security.findViewById(R.id.confirmQuestionAnswer)).setText("Elm street");
        security.findViewById(R.id.btnSave).performClick();
        // Saving the security tab stores the answer but leaves the first start flag set, because
        // the camera tab still follows.
        behind(controller, security);
        assertEquals("Elm street", Prefs.getSecretAnswer(context()));
        assertTrue(Prefs.getFirstStartFlag(context()));

        SettingsActivity camera = settingsTab(types, SettingsActivity.TAB_NAME_CAMERA);
        camera.findViewById(R.id.btn_save).performClick();
        behind(controller, camera);
        // Only after the camera tab returns does the screen start TargetsActivity, clear the flag
        // and finish itself.
        assertStarted(types, TargetsActivity.class);
        assertFalse(Prefs.getFirstStartFlag(context()));
        assertTrue(types.isFinishing());
    }

    @Test
    public void backInASetupTabLeavesTheFirstStartFlagSet() {
        // The first start flag is at its default, so the first start chain runs.
        LockTypesActivity types = Robolectric.buildActivity(LockTypesActivity.class).setup().get();
        idle();
        returnResult(types, confirmPin(types, R.id.iv_lock_type, "2580"));
        SettingsActivity security = settingsTab(types, SettingsActivity.TAB_NAME_SECURITY);
        security.onBackPressed();
        // Back in the security tab makes the settings screen itself open TargetsActivity.
        assertStarted(security, TargetsActivity.class);
        returnResult(types, security);
        // nothing new is started: the last screen started is still the security tab
        assertEquals(SettingsActivity.TAB_NAME_SECURITY,
                shadowOf(types).getNextStartedActivity().getStringExtra(SettingsActivity.ONE_TAB_MODE_TAB_NAME));
        // Leaving the chain with back never reaches the camera tab, so the flag stays set.
        assertTrue(Prefs.getFirstStartFlag(context()));
    }

    @Test
    public void aScreenSentToTheBackgroundIsFinishedUnlessItWaitsForItsResult() {
        Prefs.setFirstStartFlag(context(), false);
        ActivityController<LockTypesActivity> controller = Robolectric.buildActivity(LockTypesActivity.class).setup();
        idle();
        // Opening the PIN editor leaves the screen waiting for a result.
        cell(controller.get(), "PIN").findViewById(R.id.iv_lock_type).performClick();
        Intent editor = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        // While that result is pending, being stopped does not finish the screen.
        assertFalse(controller.get().isFinishing());
        controller.restart();
        shadowOf(controller.get()).receiveResult(editor, Activity.RESULT_CANCELED, null);
        // Once the result has been received, the next stop finishes the screen.
        controller.resume().pause().stop();
        assertTrue(controller.get().isFinishing());
    }
}
