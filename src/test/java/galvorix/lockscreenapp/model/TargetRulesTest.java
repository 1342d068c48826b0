/*
 * Tests the rules under the targets screen on Robolectric: TargetsAdapter puts a header row ahead
 * of each TargetType section and filters by label, DataSource.saveTargetedList rewrites the saved
 * package set and sets the incoming-call preference, and JSONParser and TargetManager build the
 * predefined list. TargetManager.advancedTargets is static and shared by every test in the JVM, so
 * the @Before step clears its lock flags first, because a lock set while one test saves would
 * otherwise carry into the next. Installed apps come from TargetsTest.installApp.
 */
package galvorix.lockscreenapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.TargetsTest;
import galvorix.lockscreenapp.adapter.TargetsAdapter;
import galvorix.lockscreenapp.manager.DBManager;
import galvorix.lockscreenapp.manager.TargetManager;
import galvorix.lockscreenapp.model.TargetModel.TargetType;
import galvorix.lockscreenapp.parser.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules under the targets screen: the adapter's sections and filter, saving the locked
 * targets, and the predefined list.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void unlockPredefinedTargets() {
        for (TargetModel model : TargetManager.advancedTargets) {
            model.setLock(false);
        }
    }

    /**
     * Builds a model whose every package becomes one MAIN intent with activity ".Main"; the hunter
     * string is stored as given, case included.
     */
    private static TargetModel target(String label, TargetType type, String hunter, String... packages) {
        TargetModel model = new TargetModel();
        model.setLabel(label);
        model.setType(type);
        model.setHanterType(hunter);
        for (String pkg : packages) {
            TargetModel.TargetIntent intent = new TargetModel.TargetIntent();
            intent.setAction("android.intent.action.MAIN");
            intent.setPackage(pkg);
            intent.setActivity(".Main");
            model.addIntent(intent);
        }
        return model;
    }

    /**
     * Header rows come back from getItem as models too, so they appear here under the label
     * "headerzz".
     */
    private static List<String> labels(TargetsAdapter adapter) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((TargetModel) adapter.getItem(i)).getLabel());
        }
        return labels;
    }

    /**
     * Maps each row's view type through isItemViewTypePinned, true for the rows that head a
     * section.
     */
    private static List<Boolean> pinned(TargetsAdapter adapter) {
        List<Boolean> pinned = new ArrayList<Boolean>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pinned.add(adapter.isItemViewTypePinned(adapter.getItemViewType(i)));
        }
        return pinned;
    }

    @Test
    public void adapterHeadsEachSectionWithAPinnedRowAndFiltersByLabel() {
        TargetsAdapter adapter = new TargetsAdapter(new ArrayList<TargetModel>());
        adapter.setModelsList(new ArrayList<TargetModel>(Arrays.asList(
                target("Calls", TargetType.ADVANCED, "PHONE STATE LISTENER", "com.android.phone"),
                target("Mail", TargetType.ADVANCED, "PACKAGE LISTENER", "com.example.mail"),
                target("Notes", TargetType.GENERAL, "PACKAGE LISTENER", "com.example.notes"))));
        // Three models give five rows: one header before the two ADVANCED models and one before
        // the GENERAL model, each section in the order given.
        assertEquals(Arrays.asList("headerzz", "Calls", "Mail", "headerzz", "Notes"), labels(adapter));
        // the headers are the pinned rows, captioned with their section
        assertEquals(Arrays.asList(true, false, false, true, false), pinned(adapter));
        FrameLayout parent = new FrameLayout(mContext);
        // A header row fills R.id.targetType with its section's name.
        assertEquals("ADVANCED", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.targetType)).getText());
        assertEquals("GENERAL", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.targetType)).getText());

        // case-insensitive, always from the whole list; the first row of a section is pinned
        adapter.filterData("MA");
        // The header rows drop out of a filtered list; only labels that match are kept.
        assertEquals(Arrays.asList("Mail"), labels(adapter));
        // "note" finds Notes even though the list was just filtered to Mail, so each filter starts
        // again from all the models.
        adapter.filterData("note");
        assertEquals(Arrays.asList("Notes"), labels(adapter));
        assertEquals(Arrays.asList(true), pinned(adapter));
        // An empty filter gives back all five rows, headers included.
        adapter.filterData("");
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void savingRewritesTheTargetsTableAndTheCallLockFollowsIt() {
        DataSource source = LockScreenApp.getApp().getDataSource();
        // The hunter is written in lower case here, and the call lock still turns on.
        source.saveTargetedList(new ArrayList<TargetModel>(Arrays.asList(
                target("Calls", TargetType.ADVANCED, "phone state listener", "com.android.phone"))));
        assertTrue(Prefs.getUseIncomingCallLock(mContext));

        // every intent of every model, the app's own one, and nothing of the previous save
        source.saveTargetedList(new ArrayList<TargetModel>(Arrays.asList(
                target("Store", TargetType.GENERAL, "PACKAGE LISTENER", "com.android.vending", "com.android.settings"))));
        // The expected set is the two packages of the second save plus the app's own package; the
        // "com.android.phone" of the first save is gone.
        HashSet<String> saved = new HashSet<String>(Arrays.asList(
                "com.android.vending", "com.android.settings", mContext.getPackageName()));
        // The database and the DataSource's set must agree after a save.
        assertEquals(saved, new DBManager(mContext).getTargetedSet());
        assertEquals(saved, source.getTargetedSet());
        // The new list has no phone-state entry, so saving it turns the call lock off.
        assertFalse(Prefs.getUseIncomingCallLock(mContext));
        // the available model of a saved package now shows locked
        assertTrue(source.getTargetModelByPackageName("com.android.settings").isLocked());
    }

    @Test
    public void predefinedListIsParsedWithIconsHuntersAndTheCallLock() throws Exception {
        // the shipped list: one incoming-call entry, the others watch packages
        int phoneEntries = 0;
        for (TargetModel model : TargetManager.advancedTargets) {
            assertEquals(TargetType.ADVANCED, model.getType());
            assertNotNull(model.getIcon());
            // The string comes first in equals, so a shipped entry with no hunter would throw here
            // and fail the test.
            if (model.getHanterType().equals("PHONE STATE LISTENER")) {
                phoneEntries++;
                assertEquals("com.android.phone", model.getIntentList().get(0).getPackage());
            } else {
                assertEquals("PACKAGE LISTENER", model.getHanterType());
            }
        }
        assertEquals(1, phoneEntries);

        // the incoming-call entry starts locked when that lock is on; an unknown icon gets a default
        Prefs.setUseIncomingCallLock(mContext, true);
        // The second entry has no ICON, HUNTER or INTENTS.
        List<TargetModel> parsed = JSONParser.parsePredefinedTargetList("{\"AdvancedTargetList\":["
                + "{\"LABEL\":\"Calls\",\"SUBLABEL\":\"s\",\"ICON\":\"no_such_icon\",\"HUNTER\":\"PHONE STATE LISTENER\","
                + "\"INTENTS\":[{\"ACTION\":\"a\",\"PACKAGE\":\"com.android.phone\",\"ACTIVITY\":\".InCall\"}]},"
                + "{\"LABEL\":\"Broken\",\"SUBLABEL\":\"no icon field\"}]}", mContext);
        // an entry missing optional fields is kept
        assertEquals(2, parsed.size());
        assertTrue(parsed.get(0).isLocked());
        // "no_such_icon" names no drawable, yet an icon is still set.
        assertNotNull(parsed.get(0).getIcon());
        assertEquals(".InCall", parsed.get(0).getIntentList().get(0).getActivity());
        // an intent with no action or activity matches none
        assertFalse(new TargetModel.TargetIntent().equals(parsed.get(0).getIntentList().get(0)));

        // an installed app holding a predefined intent is not listed a second time
        TargetsTest.installApp("com.android.settings", "Settings app", "com.android.settings.Settings");
        // Notes has no predefined entry, so it is listed under its installed label.
        TargetsTest.installApp("com.example.notes", "Notes", "com.example.notes.Main");
        List<String> labels = new ArrayList<String>();
        for (TargetModel model : new TargetManager(mContext).getAvailableTargetModels(mContext)) {
            labels.add(model.getLabel());
        }
        assertTrue(labels.contains("Settings") && labels.contains("Notes"));
        assertFalse(labels.contains("Settings app"));
    }
}
