/*
 * Stores a sequence of numeric codes and checks entries against it in one of two ways. In editor
 * mode, items only collect until submitEntering: the first submit saves them as the sequence, and
 * the next submit compares the whole entry with it. A manager given a stored sequence checks each
 * item as soon as sendPasswordItem receives it and reports a match once the last code is right.
 */
package galvorix.lockscreenapp.manager;

import android.util.Log;

import java.util.ArrayList;

public class SafePasswordManager extends PasswordManager<Long> {

	private static final String TAG = SafePasswordManager.class
			.getSimpleName();

	/**
	 * Index of the last checked item in recognizing mode; -1 means nothing has been entered since
	 * construction or reset.
	 */
	private int mCurrentCode = -1;


	public SafePasswordManager(IPasswordManagerCallback callback) {
		super();
		mCurrentState = STATE_RECORDER;
		mCallback = callback;
	}

	public SafePasswordManager(ArrayList<Long> password,
			IPasswordManagerCallback callback) {
		super();
		mCurrentState = STATE_RECOGNIZER;

		mPassword = password;
		mCallback = callback;
		mEditor = false;
	}

	@Override
	public void submitEntering() {
		if (mCurrentState == STATE_RECORDER) {
			Log.d(TAG, "submitEntering: save pass & switch to recognizer");
			mCurrentState = STATE_RECOGNIZER;
			mPassword = (ArrayList<Long>) mCurrents.clone();
			mCurrents.clear();
		} else {
			mPassword2 = (ArrayList<Long>) mCurrents.clone();
			mCurrents.clear();
			mCurrentState = STATE_RECORDER;

			boolean res = confirmPassword(mPassword, mPassword2);

			if (res) {
				mCallback.onMatch(mPassword);
			} else {
				mCallback.onDisagree();
			}
		}
	}

	@Override
	public void reset() {
		// In editor mode the saved sequence in mPassword is kept, and only the entry and the state
		// are reset.
		if (mEditor) {
			mCurrents.clear();
			mPassword2.clear();
			mCurrentState = STATE_RECORDER;
		} else {
			mCurrents.clear();
			mPassword2.clear();
			mCurrentCode = -1;
		}
	}

	@Override
	public void sendPasswordItem(Long item) {
		if (mEditor) {
			mCurrents.add(item);
		} else {
			mCurrents.add(item);
			// The index advances whether or not the item matched, so the next item is compared
			// with the next stored code until reset sets the index back to -1. With a stored 3, 7,
			// entering 3 reports nothing and then 7 reports onMatch, while entering 5 first
			// reports onDisagree.
			mCurrentCode++;

			if (mCurrentCode >= mPassword.size()) {
				mCallback.onDisagree();
			} else {
				if (mPassword.get(mCurrentCode).longValue() != item.longValue()) {
					mCallback.onDisagree();
				} else if (mCurrentCode == mPassword.size() - 1) {
					mCallback.onMatch(mPassword);
				}
			}
		}
	}

	/**
	 * Exact, order-sensitive comparison in which the lengths must also agree.
	 */
	private boolean confirmPassword(ArrayList<Long> password,
			ArrayList<Long> password2) {
		boolean res = true;

		if (password.size() != password2.size()) {
			res = false;
		} else {
			for (int i = 0; i < password.size(); i++) {
				if (password.get(i).longValue() != password2.get(i).longValue()) {
					res = false;
					break;
				}
			}
		}

		return res;
	}

}
