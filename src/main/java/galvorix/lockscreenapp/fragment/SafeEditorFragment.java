/*
 * Records a new safe-wheel password for the safe lock. The user turns the wheel, each stop becomes
 * a timed item, and the Done button closes one pass. The first pass records the items and later
 * passes must repeat them; SafePasswordManager compares them. On a match the password is stored on
 * the SafeLockType and the host is told through IEditorCallback. The wheel listener, the Done
 * button and the manager callbacks share the item count, the first-pass flag and the expected
 * direction. The host must be a LockEditorActivity that also implements IEditorCallback.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;
import galvorix.lockscreenapp.activity.LockEditorActivity;
import galvorix.lockscreenapp.manager.IPasswordManagerCallback;
import galvorix.lockscreenapp.manager.PasswordManager;
import galvorix.lockscreenapp.manager.SafePasswordManager;
import galvorix.lockscreenapp.model.SafeLockType;
import galvorix.lockscreenapp.view.SafeWheelRotatorView;
import galvorix.lockscreenapp.view.SafeWheelRotatorView.Direction;
import galvorix.lockscreenapp.view.SafeWheelRotatorView.SafeWheelRotatorListener;

import java.util.ArrayList;

public class SafeEditorFragment extends Fragment {
	private static final String TAG = SafeEditorFragment.class.getSimpleName();
	private SafeWheelRotatorView mRotator;
	private Context mContext;
	private SafeLockType mLock;
	private IEditorCallback mCallback;
	/**
	 * Most sounds the pool may play at the same time.
	 */
	private int MAX_STREAMS = 5;
	private Button mDoneButton;
	private int mSoundPasswordRecordedId;
	private SoundPool mSoundPool;
	/**
	 * Set by the first valid pass and cleared on a mismatch or an overlong entry; it only decides
	 * whether the "please confirm" toast is shown.
	 */
	private boolean mIsFirstAttemptPassed = false;
	/**
	 * Items entered in the current pass, checked against MIN_ITEM_COUNT and MAX_ITEM_COUNT when
	 * Done is pressed.
	 */
	private int mCurrentItemsCount = 0;

	private static int MIN_ITEM_COUNT = 2;
	private static int MAX_ITEM_COUNT = 6;

	private PasswordManager mPasswordManager;

	/**
	 * Toggled on each entered item to choose the "move left/right" hint; the editor never compares
	 * it with the direction the wheel reports.
	 */
	private Direction mCurrentMonitoredDirection = Direction.CLOCKWISE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.safe_lock_screen_editor_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");

		mRotator = (SafeWheelRotatorView) view.findViewById(R.id.safe_wheel);

		mDoneButton = (Button) view.findViewById(R.id.btn_done);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mContext = getActivity();
		mLock = (SafeLockType) LockScreenApp.getApp().getLockTypeManager().getLock(Common.LockType.SAFE);

		int width = ((LockEditorActivity) getActivity()).getDisplayWidth();
		int height = ((LockEditorActivity) getActivity()).getDisplayHeight();
		Log.d(TAG, "Display width:" + width);
		Log.d(TAG, "Display height:" + height);
		// The wheel gets the host's display size before any listener is set on it.
		mRotator.setDisplayMetrics(width, height);

		Toast.makeText(mContext, "Now move right!", Toast.LENGTH_SHORT).show();

		// Built without a stored password, unlike the unlock screen's manager, so the comparisons
		// here are between the user's own passes.
		mPasswordManager = new SafePasswordManager(new IPasswordManagerCallback() {

			@Override
			public void onMatch(ArrayList password) {
				// The sound pool is only created further down in onActivityCreated, which is why
				// this callback and the Done handler check it for null.
				if (mSoundPool != null) {
					// Plays at volume 1 on both channels with priority 0. Loop 0 plays it once,
					// and rate 1 is normal speed.
					mSoundPool.play(mSoundPasswordRecordedId, 1, 1, 0, 0, 1);
				}
				Toast.makeText(mContext, "Saved new password:", Toast.LENGTH_SHORT).show();
				mLock.setPassword(password);
				// mCallback was set in onAttach, which runs before onActivityCreated.
				mCallback.onPasswordConfirmed();

			}

			@Override
			public void onDisagree() {
				// A mismatch throws away every pass: the manager, the first-pass flag, the wheel
				// and the item count all start over.
				mPasswordManager.reset();
				Toast.makeText(mContext, "Password not set. Try again", Toast.LENGTH_SHORT).show();
				mIsFirstAttemptPassed = false;
				mRotator.resetParams();
				mCurrentItemsCount = 0;
			}
		});

		mRotator.setListener(new SafeWheelRotatorListener() {

			@Override
			public void onItemEntered(long time, Direction iDirection) {

				Log.d(TAG, "onItemEntered:" + time);
				revertMonitoredDirection();
				mPasswordManager.sendPasswordItem(time);
				// The count grows for every item, whatever its direction, so Done can check the
				// entered length.
				mCurrentItemsCount++;

			}

		});

		mDoneButton.setVisibility(View.VISIBLE);
		mDoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "Done button onclick:");

				// Rejects counts of 0, 1 or 7 and more. Too few items are kept, so more can be
				// added; too many can't be taken back, so the entry starts over from the first pass.
				if (mCurrentItemsCount < MIN_ITEM_COUNT || mCurrentItemsCount > MAX_ITEM_COUNT) {
					Toast.makeText(mContext, "Password length have to be in scopes [2-6]!", Toast.LENGTH_SHORT).show();
					if (mCurrentItemsCount > MAX_ITEM_COUNT) {
						mPasswordManager.reset();
						mIsFirstAttemptPassed = false;
						mRotator.resetParams();
						mCurrentMonitoredDirection = Direction.CLOCKWISE;
						mCurrentItemsCount = 0;
					}
				} else {
					if (!mIsFirstAttemptPassed) {
						Toast.makeText(mContext, "Password recorded. Please confirm", Toast.LENGTH_SHORT).show();
						mIsFirstAttemptPassed = true;
					}
					if (mSoundPool != null) {
						mSoundPool.play(mSoundPasswordRecordedId, 1, 1, 0, 0, 1);
					}
					// Closes this pass in the manager, which decides whether onMatch or onDisagree
					// follows.
					mPasswordManager.submitEntering();
					// Wheel, hints and count restart for the next pass, clockwise first.
					mRotator.resetParams();
					mCurrentMonitoredDirection = Direction.CLOCKWISE;
					mCurrentItemsCount = 0;
				}

			}
		});

		// Up to MAX_STREAMS sounds on the music stream; the last argument is the sample-rate
		// quality, where 0 is the default.
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Log.d(TAG, "onLoadComplete, sampleId = " + sampleId + ", status = " + status);

			}
		});

		// load returns the sample id that the play calls use, here with priority 1.
		mSoundPasswordRecordedId = mSoundPool.load(mContext, R.raw.safe_password_recorded, 1);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pool that onActivityCreated created.
		mSoundPool.release();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrows with a message that names the interface the host is missing.
			mCallback = (IEditorCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IEditorCallback");
		}

	}

	// Each entered item switches the expected rotation direction
	private void revertMonitoredDirection() {
		switch (mCurrentMonitoredDirection) {
		case CLOCKWISE:
			mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
			Toast.makeText(mContext, "Now move left!", Toast.LENGTH_SHORT).show();
			break;
		// Without a break this case falls into default, which does nothing, so it ends the same
		// way as the case above.
		case ANTICLOCKWISE:
			mCurrentMonitoredDirection = Direction.CLOCKWISE;
			Toast.makeText(mContext, "Now move right!", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
}
