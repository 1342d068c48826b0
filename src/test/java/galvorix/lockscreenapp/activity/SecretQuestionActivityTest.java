/*
 * Opens SecretQuestionActivity for the package named in the "package_name" extra, with question
 * number 4 and the answer "Hill Street" stored, and checks what a submitted answer leads to. ask
 * builds the screen, checks that it shows the stored question, types the answer and taps enter.
 * Each test then checks whether the screen finished and what it started.
 */
package galvorix.lockscreenapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The secret question as its own screen, for the package in "package_name".
 */
@RunWith(RobolectricTestRunner.class)
public class SecretQuestionActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Prefs.setSecretQuestionNumber(mApp, 4);
        Prefs.setSecretAnswer(mApp, "Hill Street");
    }

    private SecretQuestionActivity ask(String packageName, String answer) {
        Intent intent = new Intent(mApp, SecretQuestionActivity.class);
        intent.putExtra("package_name", packageName);
        SecretQuestionActivity activity = Robolectric.buildActivity(SecretQuestionActivity.class, intent).setup().get();
        // The question shown must be entry 4 of Common.secretQuestions, matching the number stored
        // in setUp.
        assertEquals(Common.secretQuestions.get(4), ((TextView) activity.findViewById(R.id.tv_question)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_answer)).setText(answer);
        activity.findViewById(R.id.btn_enter).performClick();
        return activity;
    }

    @Test
    public void theStoredAnswerInAnyCaseOpensThisAppsTargets() {
        // Every letter's case is flipped against the stored answer and it is still accepted.
        // Because the package is this app's own, TargetsActivity is started.
        SecretQuestionActivity activity = ask(mApp.getPackageName(), "hILL sTREET");
        assertTrue(activity.isFinishing());
        assertEquals(TargetsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongAnswerClosesItWhileTheCameraIsOff() {
        // A wrong answer for another package finishes the screen without starting anything. The
        // camera flag is never set in this test.
        SecretQuestionActivity activity = ask("com.example.mail", "Elm Road");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
