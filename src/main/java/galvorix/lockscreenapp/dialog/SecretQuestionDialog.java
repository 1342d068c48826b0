/*
 * Shows the stored secret question in a dialog, checks the typed answer against the stored answer
 * and passes the outcome to the callback given at creation. Pressing Enter compares the text
 * without regard to case, sets the result to "status_success" or "status_fail", then dismisses the
 * dialog. The dismiss and cancel handlers each pass the current result string to the callback.
 */
package galvorix.lockscreenapp.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;

public class SecretQuestionDialog extends DialogFragment {

    public static interface SecretQuestionDialogCallbacks {
        public void onResult(String result);
    }

    private static final String TAG = SecretQuestionDialog.class
            .getSimpleName();

    private String mAnswer = "";
    /**
     * The result starts as failure, so closing the dialog without pressing Enter reports
     * "status_fail".
     */
    private String mResult = "status_fail";
    private int mFragmentContainerId;

    private TextView mTvQuestion;
    private EditText mEtAnswear;
    private Button mBtnEnter;
    private SecretQuestionDialogCallbacks mCallback;

    /**
     * The callback is set only here, so the dialog must be built through this method before it is
     * shown, because onDismiss and onCancel call it.
     */
    public static SecretQuestionDialog getInstance(SecretQuestionDialogCallbacks callback) {
        SecretQuestionDialog dialog = new SecretQuestionDialog();
        dialog.mCallback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.secret_question_dialog, null);
        Log.d(TAG, "onCreateView");
        getDialog().setTitle("Enter secret question:");
        mFragmentContainerId = R.id.fragment_container;
        mTvQuestion = (TextView) v.findViewById(R.id.tv_question);
        mEtAnswear = (EditText) v.findViewById(R.id.et_answer);
        mBtnEnter = (Button) v.findViewById(R.id.btn_enter);

        mBtnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAnswer = mEtAnswear.getText().toString();
                // Case is ignored, so a typed "Paris" matches a stored "paris".
                if (Prefs.getSecretAnswer(getActivity()).equalsIgnoreCase(mAnswer)) {
                    mResult = "status_success";
                } else {
                    mResult = "status_fail";
                }
                // The result is set before dismiss() because dismissing leads to onDismiss, which
                // hands mResult to the callback.
                dismiss();
            }
        });
        // The stored question number is the index into Common.secretQuestions.
        mTvQuestion.setText(Common.secretQuestions.get(Prefs.getSecretQuestionNumber(getActivity())));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss");
        mCallback.onResult(mResult);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "onCancel");
        mCallback.onResult(mResult);
    }

}
