/*
 * Follows the two steps a phone takes on a fresh install: the launch intent opens the launcher
 * activity, and whatever that activity starts next is started as well and inspected. The visible
 * texts and the action bar title are printed, then checked against the lock types screen in single
 * mode.
 */
package galvorix.lockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app the way the phone does, the application from the manifest and then the launcher's
 * launch intent, and prints the screen that opens (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void freshInstallOpensTheLockTypesInSingleMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = start(launch);
        // The launcher activity is expected to start another screen at once;
        // getNextStartedActivity returns that intent.
        Activity screen = start(shadowOf(launcher).getNextStartedActivity());

        List<String> texts = new ArrayList<String>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        CharSequence title = ((AppCompatActivity) screen).getSupportActionBar().getTitle();
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("title: " + title);
        System.out.println("texts: " + texts);

        assertEquals("galvorix.lockscreenapp.activity.LockTypesActivity", screen.getClass().getName());
        assertEquals("Single mode", title.toString());
        // The message lists every collected text, so a failure shows what the screen did display.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("PIN", "BOMB", "KNOCK KNOCK", "SAFE")));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component and must be an Activity, otherwise
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets work posted during setup, such as a further startActivity, run before the
        // caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts a person sees: every shown TextView's text, the action bar's title aside. */
    private static void collectTexts(View view, List<String> texts) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty TextViews with an id count, and children of a Toolbar are skipped so the
        // title is not listed twice.
        if (view instanceof TextView && view.getId() != -1 && ((TextView) view).getText().length() > 0
                && !(view.getParent() instanceof android.support.v7.widget.Toolbar)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
