/*
 * Unlock screen for the safe lock: each stop of the wheel is checked against the stored safe
 * password. SafePasswordManager holds the saved password from the SafeLockType and reports either
 * a match or a mismatch. A match plays the sound and reports success to the host. A wrong
 * direction or a mismatch clears all state and reports failure. Turns must alternate, starting
 * clockwise. The host must be a LockScreenActivity that implements IResultCallback.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockScreenActivity;
import galvorix.lockscreenapp.manager.IPasswordManagerCallback;
import galvorix.lockscreenapp.manager.PasswordManager;
import galvorix.lockscreenapp.manager.SafePasswordManager;
import galvorix.lockscreenapp.model.SafeLockType;
import galvorix.lockscreenapp.view.SafeWheelRotatorView;
import galvorix.lockscreenapp.view.SafeWheelRotatorView.Direction;
import galvorix.lockscreenapp.view.SafeWheelRotatorView.SafeWheelRotatorListener;

import java.util.ArrayList;

public class SafeLockScreenFragment extends LockScreenFragment {
	private static final String TAG = SafeLockScreenFragment.class.getSimpleName();

	private SafeWheelRotatorView mRotator;
	private Context mContext;
	private SafeLockType mLock;
	/**
	 * The direction expected for the next item. It flips after each accepted item and goes back to
	 * clockwise whenever the attempt is cleared.
	 */
	private Direction mCurrentMonitoredDirection = Direction.CLOCKWISE;
	private int MAX_STREAMS = 5;
	private PasswordManager mPasswordManager;
	private int mSoundPasswordAcceptedId;
	private SoundPool mSoundPool;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the safe editor's layout to get the same wheel view.
		return inflater.inflate(R.layout.safe_lock_screen_editor_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRotator = (SafeWheelRotatorView) view.findViewById(R.id.safe_wheel);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mContext = getActivity();

		mLock = (SafeLockType) LockScreenApp.getApp().getLockTypeManager().getLock(Common.LockType.SAFE);

		int width = ((LockScreenActivity) getActivity()).getDisplayWidth();
		int height = ((LockScreenActivity) getActivity()).getDisplayHeight();
		Log.d(TAG, "Display width:" + width);
		Log.d(TAG, "Display height:" + height);
		mRotator.setDisplayMetrics(width, height);
		// Force rotation is switched off for unlocking, while the editor never calls this setter.
		mRotator.setUseForceRotation(false);

		// Logs only how many items the stored password has, not the items themselves.
		Log.d(TAG, "LockPassword size" + mLock.getPassword().size());
		// Built with the stored password, so each item sent is compared against it.
		mPasswordManager = new SafePasswordManager(mLock.getPassword(), new IPasswordManagerCallback() {

			@Override
			public void onMatch(ArrayList password) {
				if (mSoundPool != null) {
					mSoundPool.play(mSoundPasswordAcceptedId, 1, 1, 0, 0, 1);
				}
				// mResultListener was set in onAttach.
				mResultListener.onSuccessUnlock();

			}

			@Override
			public void onDisagree() {
				onPasswordDisagree();
			}
		});

		mRotator.setListener(new SafeWheelRotatorListener() {

			@Override
			public void onItemEntered(long time, Direction direction) {
				Log.d(TAG, "onItemEntered:" + time);
				// An item entered in the wrong direction fails the unlock attempt
				if (direction == null) {
					// A null direction fails the attempt in the same way as a wrong one. For
					// example, expecting clockwise and getting anticlockwise goes to the next
					// branch and also fails.
					onPasswordDisagree();
				} else if (mCurrentMonitoredDirection != direction) {
					onPasswordDisagree();
				} else {
					// The expected direction flips before the item is checked, so a refused item
					// leaves it reset to clockwise for the next try.
					revertMonitoredDirection();
					// Example: with a three-item password, the accepted items come clockwise, then
					// anticlockwise, then clockwise, and the expected direction flips after each
					// one.
					mPasswordManager.sendPasswordItem(time);
				}
			}

		});

		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Log.d(TAG, "onLoadComplete, sampleId = " + sampleId + ", status = " + status);

			}
		});

		mSoundPasswordAcceptedId = mSoundPool.load(mContext, R.raw.safe_password_recorded, 1);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Clears the entered items, the wheel and the expected direction, then reports failure to the
	 * host.
	 */
	private void onPasswordDisagree() {
		// Clears the state before reporting failure, so the host sees a fresh wheel if it lets the
		// user try again.
		mPasswordManager.reset();
		mRotator.resetParams();
		mCurrentMonitoredDirection = Direction.CLOCKWISE;
		mResultListener.onFailUnlock();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// mResultListener is inherited from LockScreenFragment; a host without IResultCallback
			// fails here with a clearer message.
			mResultListener = (IResultCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IResultCallback");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Frees the pool that onActivityCreated created.
		mSoundPool.release();

	}

	private void revertMonitoredDirection() {
		switch (mCurrentMonitoredDirection) {
		case CLOCKWISE:
			mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
			break;
		case ANTICLOCKWISE:
			// Falls through to default, which does nothing, so it ends the same way as the case
			// above.
			mCurrentMonitoredDirection = Direction.CLOCKWISE;
		default:
			break;
		}
	}

}
