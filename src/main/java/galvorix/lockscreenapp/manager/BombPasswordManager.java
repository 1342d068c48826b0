/*
 * Records and checks a password made of Long items, using the state and lists inherited from
 * PasswordManager. In editor mode, items are collected; the first submitEntering saves them as the
 * password, and the second compares the re-entry and reports onMatch or onDisagree. In recognizer
 * mode, built with a stored password, each item is checked as it arrives against the next expected
 * position.
 */
package galvorix.lockscreenapp.manager;

import android.util.Log;

import java.util.ArrayList;

public class BombPasswordManager extends PasswordManager<Long>{
	
	private static final String TAG = BombPasswordManager.class.getSimpleName();
	/**
	 * Index of the last checked item in recognizer mode; -1 means nothing has been checked yet.
	 */
	private int mCurrentWire = -1;

	public BombPasswordManager(IPasswordManagerCallback callback) {
		mCurrentState = STATE_RECORDER;
		mCallback = callback;
		mEditor = true;
	}
	
	public BombPasswordManager(ArrayList<Long> wiredPassword, IPasswordManagerCallback callback) {
		mCurrentState = STATE_RECOGNIZER;
		mPassword = wiredPassword;
		mCallback = callback;
		mEditor = false;
	}
	
	@Override
	public void submitEntering() {
		if (mCurrentState == STATE_RECORDER) {
			Log.d(TAG, "submitEntering: save pass & switch to recognizer");
			mCurrentState = STATE_RECOGNIZER;
			// Cloned before clearing, so the saved password survives mCurrents.clear().
			mPassword = (ArrayList<Long>) mCurrents.clone();
			mCurrents.clear();
		} else {
			mPassword2 = (ArrayList<Long>) mCurrents.clone();
			mCurrents.clear();
			// Whatever the comparison gives, the state returns to recording, so the next entry
			// starts a new password.
			mCurrentState = STATE_RECORDER;
			boolean res = confirmPassword(mPassword, mPassword2); 
			if (res == true) {
				mCallback.onMatch(mPassword);
			} else {
				mCallback.onDisagree();
			}
		
		}

	}
	
	private boolean confirmPassword(ArrayList<Long> password,
			ArrayList<Long> password2) {
		if (password.size() != password2.size()) {
			return false;
		}
		boolean res = true;
		for (int i = 0; i < password.size(); i++) {
			// longValue compares the numbers themselves; comparing Long objects with != would
			// compare references.
			if (password.get(i).longValue() != password2.get(i).longValue()) {
				res = false;
				break;
			}
		}
		return res;
	}

	@Override
	public void reset() {
		if (mEditor) {
			mCurrents.clear();
			mPassword2.clear();
			mCurrentState = STATE_RECORDER;
		} else {
			mCurrents.clear();
			mPassword2.clear();
			mCurrentWire = -1;
		}

	}

	@Override
	public void sendPasswordItem(Long item) {
		if (mEditor) {
			mCurrents.add(item);
		} else {
			mCurrents.add(item);
			// With password [3, 1, 2], entering 3, 1, 2 moves the wire to 0, 1, 2, and the last
			// item calls onMatch. A wrong item or a fourth item calls onDisagree, and nothing
			// resets until reset() is called.
			mCurrentWire++;
			if (mCurrentWire >= mPassword.size()) {
				mCallback.onDisagree();
			} else if (mPassword.get(mCurrentWire).longValue() != item.longValue()) {
				mCallback.onDisagree();
			} else if (mCurrentWire == mPassword.size() - 1) {
				mCallback.onMatch(mPassword);
			}

		}

	}
}
