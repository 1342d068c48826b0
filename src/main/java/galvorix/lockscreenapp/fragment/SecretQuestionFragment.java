/*
 * Fallback unlock by secret question. Shows the question chosen in Prefs and compares the typed
 * answer with the stored answer, ignoring case. A match clears the host's close-system-dialog flag
 * and then reports success, while any other answer reports failure. The host must be a
 * LockScreenActivity, which onAttach checks.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockScreenActivity;

public class SecretQuestionFragment extends Fragment {

	private final String TAG = SecretQuestionFragment.class.getSimpleName();
	private LockScreenActivity mContext;
	private TextView mTvQuestion;
	private EditText mEtAnswear;
	private Button mBtnEnter;
	private String mAnswer;
	
	

	public SecretQuestionFragment() {
		// Starts empty so the field is never null before the first click.
		mAnswer = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.secret_question_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		mTvQuestion = (TextView) view.findViewById(R.id.tv_question);
		mEtAnswear = (EditText) view.findViewById(R.id.et_answer);
		mBtnEnter = (Button) view.findViewById(R.id.btn_enter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mContext = (LockScreenActivity) getActivity();
		mBtnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again on every click; an empty entry is compared like any other text.
				mAnswer = mEtAnswear.getText().toString();
				Log.d(TAG, "Answer entered");
				// Compared ignoring case, so "Paris" and "paris" both match, but surrounding
				// spaces are not trimmed, so "paris " does not.
				if (Prefs.getSecretAnswer(mContext).equalsIgnoreCase(mAnswer)) {
					Log.d(TAG, "Password matches!!!");
					// The flag is already false when the host handles success.
					mContext.setCloseSystemDialogFlag(false);
					mContext.activityOnSuccess();
				}else{
					mContext.activityOnFail();
				}

			}
		});
		// Looks up the question text by the number stored in Prefs.
		mTvQuestion.setText(Common.secretQuestions.get(Prefs.getSecretQuestionNumber(mContext)));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Keeps the host as soon as the fragment is attached; onActivityCreated later sets the
			// same reference again from getActivity.
			mContext = (LockScreenActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must be an instance of LockScreenActivity");
		}
	}
}
