/*
 * Drives the targets screen under Robolectric through static helpers that other tests reuse.
 * installApp and broadcastPackage prepare the package manager, and openTargets builds the activity
 * and waits for the background loader to fill the list. tapSwitch, lockAll and search then act on
 * the screen as a user would. Results are read from the rows' TargetModel objects and from the
 * lock-all icon, and after pause and stop from what DBManager and Prefs hold. All tests share the
 * predefined TargetManager.advancedTargets, so their lock flags are cleared before each test.
 */
package galvorix.lockscreenapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.adapter.TargetsAdapter;
import galvorix.lockscreenapp.manager.DBManager;
import galvorix.lockscreenapp.manager.TargetManager;
import galvorix.lockscreenapp.model.TargetModel;
import galvorix.lockscreenapp.service.EventListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The targets screen: its rows, lock switches, lock all / unlock all, and saving when it is left.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetsTest {

    @Before
    public void unlockPredefinedTargets() {
        // the predefined models are parsed once per JVM and keep their lock flags between tests
        for (TargetModel model : TargetManager.advancedTargets) {
            model.setLock(false);
        }
    }

    /** Installs an app, launchable when it has a launcher activity. */
    public static void installApp(String pkg, String label, String launcherActivity) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package's sourceDir has to point at a file that exists on disk. createNewFile leaves
        // an existing file alone, so installing the same package twice still works.
        File apk = new File(context.getFilesDir(), pkg + ".apk");
        apk.createNewFile();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        // A package installed with a null launcher activity has no launcher entry, so it is left
        // out of the rows; the first test installs Sync this way and expects no Sync row.
        if (launcherActivity != null) {
            ComponentName main = new ComponentName(pkg, launcherActivity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The component is registered before its filter is attached, because the filter is
            // added for that component.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** Tells the app of an installed or removed package as the system does. */
    public static void broadcastPackage(String action, String pkg) {
        // The data URI uses the package scheme, e.g. package:com.example.notes, as system package
        // broadcasts do. idle then delivers the broadcast to receivers on the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loader runs on a background thread and delivers on the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times at 10 ms each, about 5 seconds, and idles the main looper on
        // every pass so posted results get delivered. The final assert fails the test when the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static ActivityController<TargetsActivity> openTargets() throws Exception {
        // setup brings the activity to resumed and visible, but the list fills asynchronously, so
        // it stays empty until waitFor sees a row.
        ActivityController<TargetsActivity> controller = Robolectric.buildActivity(TargetsActivity.class).setup();
        final ListView list = list(controller.get());
        waitFor(() -> list.getCount() > 0);
        return controller;
    }

    public static ListView list(TargetsActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    public static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header rows are TargetModel items too, so the cast holds at every position.
            labels.add(((TargetModel) list.getItemAtPosition(i)).getLabel());
        }
        return labels;
    }

    static TargetModel model(ListView list, String label) {
        // Takes the first row carrying the label, so labels are expected to be unique in the list.
        return (TargetModel) list.getItemAtPosition(labels(list).indexOf(label));
    }

    /** Taps the lock switch on the row shown for the label. */
    static void tapSwitch(ListView list, String label) {
        int position = labels(list).indexOf(label);
        // A ListView only has child views for the rows on screen, so the row is scrolled into view
        // first. getChildAt counts among the visible children, hence the subtraction: position 7
        // with first visible position 3 is child 4.
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(R.id.targetState).performClick();
    }

    static int drawableRes(ImageView view) {
        // The icon is compared by the resource it was created from, because swapping the icon
        // replaces the Drawable object.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps the lock-all button and confirms the warning. */
    static void lockAll(TargetsActivity activity, String question) {
        activity.findViewById(R.id.iv_lock_all).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows which way the button will act, so each call also checks the current
        // state.
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the menu's search view with the search button and types the query into it. */
    static void search(TargetsActivity activity, String query) {
        activity.findViewById(R.id.iv_search).performClick();
        idle();
        MenuItem item = toolbar(activity).getMenu().findItem(R.id.menu_search);
        assertTrue(item.isActionViewExpanded());
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    public static Toolbar toolbar(TargetsActivity activity) {
        // The menu lives on the toolbar found by appcompat's action_bar id.
        return (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    @Test
    public void lockedTargetsAreSavedWhenTheScreenIsLeft() throws Exception {
        // Notes is launchable and Sync is not, and only Notes gets the package-added broadcast.
        installApp("com.example.notes", "Notes", "com.example.notes.Main");
        installApp("com.example.sync", "Sync", null);
        broadcastPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        ActivityController<TargetsActivity> controller = openTargets();
        TargetsActivity activity = controller.get();
        ListView list = list(activity);
        // predefined targets under ADVANCED, then the launchable installed apps under GENERAL
        assertEquals(Arrays.asList("headerzz", "Contacts", "Incoming calls", "Package installer",
                "Play Store", "Settings", "headerzz", "Notes"), labels(list));

        // Each tap toggles the same model, so two taps leave it unlocked again.
        tapSwitch(list, "Notes");
        assertTrue(model(list, "Notes").isLocked());
        tapSwitch(list, "Notes");
        assertFalse(model(list, "Notes").isLocked());

        ImageView lockAll = (ImageView) activity.findViewById(R.id.iv_lock_all);
        lockAll(activity, "Are you sure you want to lock all?");
        // After lock all, the button switches to the unlock_all icon and its next dialog asks to
        // unlock all.
        assertEquals(R.drawable.unlock_all, drawableRes(lockAll));
        lockAll(activity, "Are you sure you want to unlock all?");
        assertEquals(R.drawable.lock_all, drawableRes(lockAll));
        // Unlock all clears the predefined rows too, Incoming calls included.
        assertFalse(model(list, "Incoming calls").isLocked());
        lockAll(activity, "Are you sure you want to lock all?");
        // All rows are locked here, so this tap unlocks Contacts, and com.android.contacts is
        // missing from the saved set below.
        tapSwitch(list, "Contacts");

        // leaving saves the locked rows and this app's own intent
        controller.pause().stop();
        // The saved set is the locked rows' packages, Notes among them, plus
        // activity.getPackageName(). Contacts is absent because it was unlocked.
        assertEquals(new HashSet<String>(Arrays.asList("com.android.phone", "com.android.vending",
                        "com.android.packageinstaller", "com.android.settings", "com.example.notes",
                        activity.getPackageName())),
                new DBManager(activity).getTargetedSet());
        // Incoming calls, locked by lock all, shows up here as the incoming-call flag in Prefs.
        assertTrue(Prefs.getUseIncomingCallLock(activity));
        // Stopping the screen also finishes it.
        assertTrue(activity.isFinishing());

        // reopened with Contacts locked again every target is: the new header rows don't count
        TargetsActivity again = openTargets().get();
        // This tap locks Contacts again; refresh then reloads the rows through the loader, so the
        // icon is polled rather than read at once.
        tapSwitch(list(again), "Contacts");
        again.findViewById(R.id.iv_refresh).performClick();
        ImageView button = (ImageView) again.findViewById(R.id.iv_lock_all);
        waitFor(() -> drawableRes(button) == R.drawable.unlock_all);
        lockAll(again, "Are you sure you want to unlock all?");
        assertEquals(R.drawable.lock_all, drawableRes(button));
    }

    @Test
    public void menuOpensSettingsAboutAndLockTypesAndTheServiceFollowsLockProtection() throws Exception {
        TargetsActivity activity = openTargets().get();
        // Opening the screen starts EventListenerService.
        assertEquals(new ComponentName(activity, EventListenerService.class),
                shadowOf(activity).getNextStartedService().getComponent());

        Menu menu = toolbar(activity).getMenu();
        // performIdentifierAction with flags 0 runs the item as a tap would.
        menu.performIdentifierAction(R.id.menu_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsActivity.DEFAULT_TAB_MODE, settings.getStringExtra(SettingsActivity.TAB_MODE));

        menu.performIdentifierAction(R.id.menu_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lock Screen App", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", shadowOf(about).getMessage().toString());

        menu.performIdentifierAction(R.id.menu_lock_types, 0);
        assertEquals(LockTypesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the app-lock flag off, opening the screen stops the service instead of starting it.
        // The stop is read from the application's shadow, and no start is queued on the new
        // activity.
        Prefs.setUseAppLockFlag(activity, false);
        TargetsActivity again = openTargets().get();
        assertEquals(new ComponentName(activity, EventListenerService.class),
                shadowOf(again.getApplication()).getNextStoppedService().getComponent());
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void searchFiltersRowsByLabelAndClosingShowsAll() throws Exception {
        ActivityController<TargetsActivity> controller = openTargets();
        TargetsActivity activity = controller.get();
        ListView list = list(activity);
        List<String> all = labels(list);
        // Contacts is locked before filtering so the save check at the end can see it.
        tapSwitch(list, "Contacts");

        search(activity, "IN");
        // Matching ignores case, so "IN" keeps Incoming calls, Package installer and Settings but
        // not Contacts or Play Store. The header rows are dropped while a filter is active.
        assertEquals(Arrays.asList("Incoming calls", "Package installer", "Settings"), labels(list));
        toolbar(activity).collapseActionView();
        idle();
        // Collapsing the search restores every row in its first order, headers included.
        assertEquals(all, labels(list));

        // a locked row hidden by the filter is still saved when the screen is left
        search(activity, "play");
        assertEquals(Arrays.asList("Play Store"), labels(list));
        controller.pause().stop();
        assertTrue(new DBManager(activity).getTargetedSet().contains("com.android.contacts"));
    }

    @Test
    public void anAdapterMadeWithTargetsShowsThemInAListView() {
        TargetModel notes = new TargetModel();
        notes.setLabel("Notes");
        notes.setType(TargetModel.TargetType.GENERAL);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new TargetsAdapter(new ArrayList<TargetModel>(Arrays.asList(notes))));
        // Measuring and then laying out at 480x800 makes the ListView create views for its rows;
        // the one GENERAL row gives a single child.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
    }
}
