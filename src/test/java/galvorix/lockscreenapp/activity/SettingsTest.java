/*
 * Opens SettingsActivity either from the targets menu or with a tab mode extra, with the front
 * camera feature set before the screen is built. It switches tabs through the tab strip and works
 * each tab's controls. The General tab stores each checkbox as it changes, while Security and
 * Camera store only on their save buttons. Tests check the stored values through Prefs, the toasts
 * shown for refused input, and the service starts and stops the screen requests.
 */
package galvorix.lockscreenapp.activity;

import static galvorix.lockscreenapp.activity.TargetsTest.idle;
import static galvorix.lockscreenapp.activity.TargetsTest.openTargets;
import static galvorix.lockscreenapp.activity.TargetsTest.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.service.EventListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen's tabs: General, Security and Camera.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity mSettings;

    private void open(Intent intent, boolean frontCamera) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The front camera feature decides whether the camera tab's photo checkbox is enabled, as
        // refusedEntriesStoreNothing checks.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
        mSettings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
    }

    private ViewGroup tabs() {
        // The strip's tab views are the children of the first child of settings_tabs.
        return (ViewGroup) ((ViewGroup) mSettings.findViewById(R.id.settings_tabs)).getChildAt(0);
    }

    /** Taps the tab in the tab strip. */
    private void tab(int position) {
        tabs().getChildAt(position).performClick();
        idle();
        // The tap must also move the pager to that page.
        assertEquals(position, ((ViewPager) mSettings.findViewById(R.id.pager)).getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    private <T> T view(int id) {
        return (T) mSettings.findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    private void tap(int id) {
        mSettings.findViewById(id).performClick();
        idle();
    }

    @Test
    public void settingsFromTargetsMenuStoreEachTab() throws Exception {
        Prefs.setFirstStartFlag(RuntimeEnvironment.getApplication(), false);
        TargetsActivity targets = openTargets().get();
        toolbar(targets).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Builds the settings screen from the intent the menu item started, with a front camera
        // present.
        open(shadowOf(targets).getNextStartedActivity(), true);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs().getChildCount(); i++) {
            names.add(((TextView) tabs().getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("General", "Security", "Camera"), names);

        // General: each checkbox is stored as soon as it changes; lock protection stops and starts the service
        ComponentName service = new ComponentName(mSettings, EventListenerService.class);
        // Clears earlier service starts so the checks below see only those the checkbox causes.
        shadowOf(mSettings).clearStartedServices();
        // App lock starts out on, so the first tap stops the service and the second starts it
        // again; the third tap leaves it off.
        tap(R.id.cb_use_app_lock);
        assertEquals(service, shadowOf(mSettings).getNextStoppedService().getComponent());
        tap(R.id.cb_use_app_lock);
        assertEquals(service, shadowOf(mSettings).getNextStartedService().getComponent());
        tap(R.id.cb_use_app_lock);
        tap(R.id.cb_show_notification);
        assertFalse(Prefs.getUseAppLockFlag(mSettings));
        assertTrue(Prefs.getShowNotificationFlag(mSettings));

        tab(1);
        // The stored question number and number of tries equal the chosen spinner positions, 3 and
        // 2.
        this.<Spinner>view(R.id.questionSpinner).setSelection(3);
        this.<Spinner>view(R.id.attemptSpinner).setSelection(2);
        type(R.id.questionAnswer, "Riga");
        type(R.id.confirmQuestionAnswer, "Riga");
        // The secret question starts out on, so this tap turns it off.
        tap(R.id.useSecretQuestion);
        tap(R.id.btnSave);
        assertEquals(3, Prefs.getSecretQuestionNumber(mSettings));
        assertEquals("Riga", Prefs.getSecretAnswer(mSettings));
        assertEquals(2, Prefs.getPreSecretQuestionAttempts(mSettings));
        assertFalse(Prefs.getUseSecretQuestionFlag(mSettings));

        tab(2);
        tap(R.id.cb_on_off_camera);
        type(R.id.email1, "owner@example.com");
        tap(R.id.cb_email1);
        // In this tab mode, saving does not finish the screen.
        tap(R.id.btn_save);
        assertTrue(Prefs.getUseCameraFlag(mSettings));
        assertEquals("owner@example.com", Prefs.getEmail(mSettings, 1));
        assertTrue(Prefs.getEmailUsing(mSettings, 1));
        assertFalse(Prefs.getEmailUsing(mSettings, 2));
        assertFalse(mSettings.isFinishing());
    }

    @Test
    public void refusedEntriesStoreNothing() {
        open(new Intent().putExtra(SettingsActivity.TAB_MODE, SettingsActivity.DEFAULT_TAB_MODE), false);
        tab(1);
        type(R.id.questionAnswer, "Riga");
        type(R.id.confirmQuestionAnswer, "Rome");
        // Answers that differ are refused with a toast.
        tap(R.id.btnSave);
        assertEquals("The answers entered dont match", ShadowToast.getTextOfLatestToast());
        type(R.id.questionAnswer, "");
        type(R.id.confirmQuestionAnswer, "");
        // Empty answers are refused too, which raises the toast count to two.
        tap(R.id.btnSave);
        assertEquals(2, ShadowToast.shownToastCount());

        // without a front camera the photo can't be switched on; an empty address can't be checked
        tab(2);
        assertFalse(this.<CheckBox>view(R.id.cb_on_off_camera).isEnabled());
        tap(R.id.cb_email2);
        assertEquals("Enter email", ShadowToast.getTextOfLatestToast());
        assertFalse(this.<CheckBox>view(R.id.cb_email2).isChecked());
        // None of the refused entries wrote anything to the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mSettings).getAll().isEmpty());
    }

    @Test
    public void theSecurityTabSavesWithTheSecretQuestionOff() {
        Prefs.setUseSecretQuestionFlag(RuntimeEnvironment.getApplication(), false);
        open(new Intent().putExtra(SettingsActivity.TAB_MODE, SettingsActivity.ONE_TAB_MODE)
                .putExtra(SettingsActivity.ONE_TAB_MODE_TAB_NAME, SettingsActivity.TAB_NAME_SECURITY), false);
        // With the question off, saving succeeds with the answer fields left empty, and in one tab
        // mode the save finishes the screen.
        tap(R.id.btnSave);
        assertTrue(mSettings.isFinishing());
        assertFalse(Prefs.getUseSecretQuestionFlag(mSettings));
    }
}
