/*
 * Records a new knock password for the door lock: taps on the door image are timed, entered once,
 * then entered again to confirm. Touch events go to a KnockPasswordManager created without a
 * stored password, and the Done button submits each entry. On a match the intervals are stored on
 * the DoorLockType and the activity is notified through IEditorCallback. On a mismatch the
 * two-step cycle starts over. mCurrentState decides whether taps count, and mIsFirstAttempt tracks
 * which of the two entries is in progress.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;
import galvorix.lockscreenapp.manager.KnockPasswordManager;
import galvorix.lockscreenapp.model.DoorLockType;

import java.util.ArrayList;

public class DoorEditorFragment extends Fragment {
	private static final String TAG = DoorEditorFragment.class.getSimpleName();

	/**
	 * At most five sounds may play at once in the SoundPool.
	 */
	private static final int MAX_STREAMS = 5;
	private static final String STATE_OFF = "state_off";
	private static final String STATE_ON = "state_on";

	private IEditorCallback mCallback;

	private SoundPool mSoundPool;
	private int mSoundDoorKnockId;
	private int mSoundDoorOpenId;

	private KnockPasswordManager mPasswordManager;

	/**
	 * Taps on the door image are ignored unless this is STATE_ON.
	 */
	private String mCurrentState = STATE_OFF;

	private DoorLockType mLock;

	private ImageView mImageView;
	
	private Button mDoneButton;

	/**
	 * True while the first of the two entries is being recorded; stopListening clears it and
	 * onDisagree sets it back.
	 */
	private boolean mIsFirstAttempt = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (IEditorCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IEditorCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.door_lock_screen_editor_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");

		mImageView = (ImageView) view.findViewById(R.id.door_image);
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mCurrentState.equals(STATE_ON)) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "OnTouchListener:ACTION_DOWN");
						// Plays the knock sample at full volume, with no loop, at rate 2, the
						// fastest rate SoundPool allows.
						mSoundPool.play(mSoundDoorKnockId, 1, 1, 0, 0, 2);
						break;
					case MotionEvent.ACTION_UP:
						Log.d(TAG, "OnTouchListener:ACTION_UP");
						// The tap is timed at finger lift, using wall-clock milliseconds.
						mPasswordManager.sendTap(System.currentTimeMillis());
						break;
					default:
						break;
					}
				}

				// Returning true for every event, even while off, keeps this view receiving the
				// rest of the gesture, so ACTION_UP arrives after ACTION_DOWN.
				return true;
			}
		});
				
		mDoneButton = (Button)view.findViewById(R.id.btn_done);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				stopListening();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mLock = (DoorLockType) LockScreenApp.getApp().getLockTypeManager()
				.getLock(Common.LockType.DOOR);
		// No stored password is passed here, unlike the manager on the lock screen.
		mPasswordManager = new KnockPasswordManager(
				new KnockPasswordManager.KnockManagerCallback() {

					@Override
					public void onMatch(ArrayList<Long> intervals) {
						mSoundPool.play(mSoundDoorOpenId, 1, 1, 0, 0, 1);
						Log.d(TAG, "password matches");
						Toast.makeText(getActivity(),
								"Password setted", Toast.LENGTH_SHORT).show();
						// The matched intervals become the lock's password before the activity is
						// notified.
						mLock.setPassword(intervals);
						mCallback.onPasswordConfirmed();
					}

					@Override
					public void onDisagree() {
						// Resets the state and the flag so the next entry counts as a fresh first
						// entry; listening is switched back on right away.
						mCurrentState = STATE_OFF;
						Log.d(TAG, "password disagree");
						mPasswordManager.reset();

						Toast.makeText(getActivity(),
								"Password not confirmed. Try again...",
								Toast.LENGTH_SHORT).show();
						mIsFirstAttempt = true;
						startListening();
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
		// load returns the sample ids later passed to play; loading is asynchronous, and the
		// listener above only logs it.
		mSoundDoorKnockId = mSoundPool.load(getActivity(), R.raw.door_knock, 1);
		mSoundDoorOpenId = mSoundPool.load(getActivity(), R.raw.door_open, 1);

		// start to listen for door knock
		Toast.makeText(getActivity(),
				"Enter password", Toast.LENGTH_SHORT).show();
		startListening();

		super.onActivityCreated(savedInstanceState);		
	}

	private void startListening() {
		mCurrentState = STATE_ON;
		Log.d(TAG, "startListening");
	}

	/**
	 * Both branches submit the current entry, but only the first reopens listening. After the
	 * second submit, taps are ignored until onDisagree restarts listening.
	 */
	private synchronized void stopListening() {
		Log.d(TAG, "stopListening");
		mCurrentState = STATE_OFF;
		if (mIsFirstAttempt) {
			mPasswordManager.submitEntering();
			mIsFirstAttempt = false;
			Toast.makeText(getActivity(), "Password recorded. Please confirm", Toast.LENGTH_SHORT).show();
			startListening();
		} else {
			mPasswordManager.submitEntering();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The SoundPool created in onActivityCreated is released here.
		mSoundPool.release();
	}

}
