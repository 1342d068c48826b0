/*
 * Unlocks the screen by checking knocks on a door image against the intervals stored on the
 * DoorLockType. Each touch plays a knock sound, and each release reports a timestamp to a
 * KnockPasswordManager and re-arms a Stopper with a 1500 ms limit. A message on
 * mTimeExpiredHandler ends the entry through stopListening. The manager's callbacks either play
 * the open sound and report success, or reset and report failure, to the activity through
 * mResultListener, which must be an IResultCallback.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.KnockPasswordManager;
import galvorix.lockscreenapp.model.DoorLockType;
import galvorix.lockscreenapp.util.Stopper;

import java.util.ArrayList;

public class DoorLockScreenFragment extends LockScreenFragment {
	private static final String TAG = DoorLockScreenFragment.class
			.getSimpleName();

	private static final int MAX_STREAMS = 5;
	private static final String STATE_OFF = "state_off";
	private static final String STATE_ON = "state_on";

	private SoundPool mSoundPool;
	private int mSoundDoorKnockId;
	private int mSoundDoorOpenId;

	private Handler mTimeExpiredHandler;

	private Stopper mStopper;
	private KnockPasswordManager mPasswordManager;

	private String mCurrentState = STATE_OFF;

	private DoorLockType mLock;

	private ImageView mImageView;

	private boolean mIsFirstAttempt = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.door_lock_screen_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mImageView = (ImageView) view.findViewById(R.id.door_image);
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCurrentState.equals(STATE_ON)) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "OnTouchListener:ACTION_DOWN");
						// The Stopper is released on press and launched again on lift with the
						// lift time, which ties its expiry to the most recent knock.
						mStopper.release();
						mSoundPool.play(mSoundDoorKnockId, 1, 1, 0, 0, 2);
						break;
					case MotionEvent.ACTION_UP:
						Log.d(TAG, "OnTouchListener:ACTION_UP");
						mPasswordManager.sendTap(System.currentTimeMillis());
						mStopper.launch(System.currentTimeMillis());
						break;
					default:
						break;
					}
				}

				return true;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mLock = (DoorLockType) LockScreenApp.getApp().getLockTypeManager()
				.getLock(Common.LockType.DOOR);
		// Logs the stored interval count and each interval every time the screen starts.
		Log.d(TAG, "Pas intervals count:" + mLock.getPassword().size());
		for (int i = 0; i < mLock.getPassword().size(); i++) {
			Log.d(TAG, "tap:" + String.valueOf(mLock.getPassword().get(i)));
		}
		mTimeExpiredHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				stopListening();
				return false;
			}
		});
		mStopper = new Stopper(mTimeExpiredHandler);
		mStopper.setLimitInterval(1500L);

		// The manager receives the stored intervals to compare each entry against.
		mPasswordManager = new KnockPasswordManager(mLock.getPassword(),
				new KnockPasswordManager.KnockManagerCallback() {

					@Override
					public void onMatch(ArrayList<Long> intervals) {
						mSoundPool.play(mSoundDoorOpenId, 1, 1, 0, 0, 1);
						Log.d(TAG, "password matches");
						mResultListener.onSuccessUnlock();
					}

					@Override
					public void onDisagree() {
						mCurrentState = STATE_OFF;
						Log.d(TAG, "password disagree");
						// Resets and restarts listening before reporting failure, so the next
						// knock starts a fresh entry with mIsFirstAttempt true again.
						mPasswordManager.reset();
						mIsFirstAttempt = true;
						startListening();
						mResultListener.onFailUnlock();
					}
				});

		mImageView.setImageDrawable(getActivity().getResources().getDrawable(
				mLock.getImageResource()));

		// init sound pool
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						Log.d(TAG, "onLoadComplete, sampleId = " + sampleId
								+ ", status = " + status);
					}
				});
		mSoundDoorKnockId = mSoundPool.load(getActivity(), R.raw.door_knock, 1);
		mSoundDoorOpenId = mSoundPool.load(getActivity(), R.raw.door_open, 1);

		// start to listen for door knock
		Toast.makeText(getActivity(), "Enter password", Toast.LENGTH_SHORT).show();
		startListening();

		super.onActivityCreated(savedInstanceState);
	}

	private void startListening() {
		mCurrentState = STATE_ON;
		Log.d(TAG, "startListening");
	}

	/**
	 * The first expiry submits the entry and keeps listening. A later expiry submits and leaves
	 * listening off, so taps are ignored until onDisagree turns it back on.
	 */
	private synchronized void stopListening() {
		Log.d(TAG, "stopListening");
		mCurrentState = STATE_OFF;
		if (mIsFirstAttempt) {
			mPasswordManager.submitEntering();
			mIsFirstAttempt = false;
			startListening();
		} else {
			mPasswordManager.submitEntering();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Releases the Stopper, as each press does, along with the SoundPool; both are created in
		// onActivityCreated.
		mStopper.release();
		mSoundPool.release();
	}

	/**
	 * Stores the host as the result listener inherited from LockScreenFragment; a host that is not
	 * an IResultCallback fails to attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mResultListener = (IResultCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IResultCallback");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

}
