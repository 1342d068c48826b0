/*
 * Lets the user turn the secret question on or off, pick a question and an attempt count from two
 * spinners, and type a masked answer twice before storing everything in Prefs. Views are looked up
 * in onViewCreated, then onActivityCreated wires the save button and the checkbox. Whenever the
 * checkbox changes, fillData either reloads the inputs from Prefs or disables them. The host
 * activity must implement IEditorCallback, and its onPasswordConfirmed is called after any
 * successful save.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;

public class SecretQuestionSettingsFragment extends Fragment {

    private static final String TAG = SecretQuestionSettingsFragment.class
            .getSimpleName();

    /**
     * Argument key that onActivityCreated reads into mMode without a check, so the fragment must
     * be created with arguments (as getInstance does); otherwise getArguments returns null there.
     */
    public static final String SECURITY_MODE = "security mode";
    public static final int EDIT_QUESTION_MODE = 2;

    private CheckBox mUseSecret;
    private Spinner mSpinner;
    private Spinner mAttemptSpinner;

    private EditText mAnswer;
    private EditText mConfirmAnswer;
    private Button mBtnSave;

    FragmentActivity mContext;

    IEditorCallback mCallback;

    private TransformationMethod mPasswordTransformMethod;

    private int mMode;

    /**
     * Factory that attaches args before the fragment is shown; args should carry SECURITY_MODE,
     * since onActivityCreated reads it unconditionally.
     */
    public static SecretQuestionSettingsFragment getInstance(Bundle args) {
        SecretQuestionSettingsFragment fragment = new SecretQuestionSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.secret_question_fragment, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");

        mAnswer = (EditText) view.findViewById(R.id.questionAnswer);
        mConfirmAnswer = (EditText) view.findViewById(R.id.confirmQuestionAnswer);
        mUseSecret = (CheckBox) view.findViewById(R.id.useSecretQuestion);
        mBtnSave = (Button) view.findViewById(R.id.btnSave);
        mSpinner = (Spinner) view.findViewById(R.id.questionSpinner);
        mAttemptSpinner = (Spinner) view.findViewById(R.id.attemptSpinner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"Fragment1 onActivityCreated");

        mMode = getArguments().getInt(SECURITY_MODE);

        mContext = getActivity();

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs both fields equal and non-empty. For example "blue" and "blue"
                // pass, while "blue" and "Blue", or two empty fields, fall through to the next
                // branches.
                if (mAnswer.getText().toString().equals(mConfirmAnswer.getText().toString())
                        && mAnswer.getText().toString().length() != 0
                        && mConfirmAnswer.getText().toString().length() != 0) {
                    // Spinner positions are stored, not text: the question as its index in
                    // Common.secretQuestions and the attempts as an index in
                    // Common.preSecretQuestionAttempts, which is how fillData restores the
                    // selections.
                    Prefs.setSecretQuestionNumber(getActivity(),
                            mSpinner.getSelectedItemPosition());
                    Prefs.setSecretAnswer(getActivity(),
                            mAnswer.getText().toString());
                    Prefs.setPreSecretQuestionAttempts(mContext,mAttemptSpinner.getSelectedItemPosition());
                    // The flag comes from the checkbox, so a matching pair saved while unchecked
                    // still stores question, answer and attempts but leaves the feature off.
                    Prefs.setUseSecretQuestionFlag(mContext, mUseSecret.isChecked());

                    mCallback.onPasswordConfirmed();
                } else if (!mUseSecret.isChecked()) {
                    // Off, the answers aren't asked: only the flag is stored and the rest stays.
                    Prefs.setUseSecretQuestionFlag(mContext, false);
                    mCallback.onPasswordConfirmed();
                } else {
                    // Reached only when the checkbox is on and the answers differ or are empty;
                    // nothing is stored and the callback is not called, so the screen stays.
                    Toast.makeText(mContext,
                            "The answers entered dont match",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Set before the listener is attached, so restoring the stored state fires no callback;
        // fillData is then run once by hand and reads this checked state.
        mUseSecret.setChecked(Prefs.getUseSecretQuestionFlag(mContext));

        fillData();

        // Runs on every toggle: turning on reloads the stored values into the fields, turning off
        // only disables them.
        mUseSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillData();
            }
        });
    }

    private boolean isSecretQuestionParamsValid() {
        return true;
    }

    /**
     * When checked, enables all inputs, builds fresh adapters for both spinners, selects the
     * stored indexes and fills both answer fields with the stored answer, masked. When unchecked,
     * only disables the inputs and leaves their text as it is. So text typed before toggling off
     * survives, but is replaced by the stored answer once toggled back on.
     */
    private void fillData() {

        if(mUseSecret.isChecked()) {
            mSpinner.setEnabled(true);
            mAttemptSpinner.setEnabled(true);
            mAnswer.setEnabled(true);
            mConfirmAnswer.setEnabled(true);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, Common.secretQuestions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
            mSpinner.setPrompt("Questions");
            mSpinner.setSelection(Prefs.getSecretQuestionNumber(getActivity()));

            ArrayAdapter<String> atemptsAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, Common.preSecretQuestionAttempts);
            atemptsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAttemptSpinner.setAdapter(atemptsAdapter);
            mAttemptSpinner.setPrompt("Attempt count");
            mAttemptSpinner.setSelection(Prefs.getPreSecretQuestionAttempts(mContext));

            mPasswordTransformMethod = new PasswordTransformationMethod();

            mAnswer.setText(Prefs.getSecretAnswer(mContext));
            // One PasswordTransformationMethod instance is set on both fields, so both show masked
            // characters.
            mAnswer.setTransformationMethod(mPasswordTransformMethod);
            mConfirmAnswer.setText(Prefs.getSecretAnswer(mContext));
            mConfirmAnswer.setTransformationMethod(mPasswordTransformMethod);
        } else {
            mSpinner.setEnabled(false);
            mAttemptSpinner.setEnabled(false);
            mAnswer.setEnabled(false);
            mConfirmAnswer.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement IEditorCallback, or attaching fails with a
            // ClassCastException naming the activity.
            mCallback = (IEditorCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IEditorCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }
}
