/*
 * Checks LockScreenApp's broadcast handling through real screens: a screen-off broadcast must
 * finish every tracked screen, and package added or removed broadcasts must show in the targets
 * list once refresh is pressed. The helpers come from TargetsTest.
 */
package galvorix.lockscreenapp;

import static galvorix.lockscreenapp.activity.TargetsTest.broadcastPackage;
import static galvorix.lockscreenapp.activity.TargetsTest.idle;
import static galvorix.lockscreenapp.activity.TargetsTest.installApp;
import static galvorix.lockscreenapp.activity.TargetsTest.labels;
import static galvorix.lockscreenapp.activity.TargetsTest.list;
import static galvorix.lockscreenapp.activity.TargetsTest.openTargets;
import static galvorix.lockscreenapp.activity.TargetsTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import galvorix.lockscreenapp.activity.SettingsActivity;
import galvorix.lockscreenapp.activity.TargetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * LockScreenApp's receiver: screen off and installed or removed packages.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAppTest {

    @Test
    public void screenOffFinishesEveryTrackedScreen() throws Exception {
        TargetsActivity targets = openTargets().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()
                .putExtra(SettingsActivity.TAB_MODE, SettingsActivity.DEFAULT_TAB_MODE)).setup().get();
        // Both screens are live before the broadcast, so finishing afterwards can only come from
        // the screen-off handling.
        assertFalse(targets.isFinishing() || settings.isFinishing());

        targets.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the queued broadcast delivery on the main looper before the checks.
        idle();
        assertTrue(targets.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void refreshOnTargetsShowsAnInstalledAppAndDropsARemovedOne() throws Exception {
        TargetsActivity targets = openTargets().get();
        final ListView list = list(targets);
        installApp("com.example.notes", "Notes", "com.example.notes.Main");
        // The package exists in the package manager before the broadcast announces it.
        broadcastPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        targets.findViewById(R.id.iv_refresh).performClick();
        // The list may fill in after the click returns, hence the wait on a condition rather than
        // an immediate check.
        waitFor(() -> labels(list).contains("Notes"));

        // Removal mirrors the install: the package is deleted first, then announced, then refresh
        // is pressed again.
        shadowOf(targets.getPackageManager()).deletePackage("com.example.notes");
        broadcastPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        targets.findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> !labels(list).contains("Notes"));
    }
}
