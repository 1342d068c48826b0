/*
 * Records a rhythm of taps and later checks another rhythm against it, comparing the gaps between
 * taps rather than the tap times themselves. Callers pass timestamps to sendTap and end each
 * attempt with submitEntering. In recording state the attempt becomes the stored rhythm; in
 * recognizing state it is compared with the stored one, and the callback gets onMatch or
 * onDisagree. Each stored gap gets a tolerance of a third of its length, computed when the rhythm
 * is stored. The callback-only constructor starts in recording state, and the constructor given
 * stored gaps starts in recognizing state.
 */
package galvorix.lockscreenapp.manager;

import android.util.Log;

import galvorix.lockscreenapp.fragment.DoorEditorFragment;

import java.util.ArrayList;

public class KnockPasswordManager {

	/**
	 * Receives the outcome of each recognizing submit; onMatch is passed the stored gap list, not
	 * the entered one.
	 */
	public interface KnockManagerCallback {
		public void onMatch(ArrayList<Long> sequance);

		public void onDisagree();
	}

	private static final String TAG = KnockPasswordManager.class
			.getSimpleName() + " " + DoorEditorFragment.class.getSimpleName();

	/**
	 * Tap times of the recorded rhythm; stays empty for a manager built from stored gaps, since
	 * that constructor sets only the gaps and tolerances.
	 */
	private ArrayList<Long> mPasswordTaps = new ArrayList<Long>();
	private ArrayList<Long> mPasswordTapIntervals = new ArrayList<Long>();
	/**
	 * Allowed deviation for each stored gap, at the same index as mPasswordTapIntervals.
	 */
	private ArrayList<Long> mPasswordTapIntervalEps = new ArrayList<Long>();

	private ArrayList<Long> mPasswordTaps2 = new ArrayList<Long>();
	private ArrayList<Long> mPasswordTapIntervals2 = new ArrayList<Long>();

	/**
	 * Timestamps of the attempt in progress, in the order sendTap received them; every submit and
	 * every reset clears them.
	 */
	private ArrayList<Long> mCurrentTaps = new ArrayList<Long>();

	/**
	 * Each gap's tolerance is the gap divided by this with integer division, so a 500 ms gap
	 * allows 166 ms either way.
	 */
	private int DIVIDER = 3;

	private KnockManagerCallback mCallback;

	public int STATE_RECORDER = 0;
	public int STATE_RECOGNIZER = 1;
	private int mCurrentState;
	/**
	 * False only for a manager built from stored gaps; reset uses it to decide whether the stored
	 * rhythm survives.
	 */
	private boolean mEditor = true;

	public KnockPasswordManager(KnockManagerCallback callback) {
		mCurrentState = STATE_RECORDER;
		mCallback = callback;
	}

	public KnockPasswordManager(ArrayList<Long> password,
			KnockManagerCallback callback) {
		mCurrentState = STATE_RECOGNIZER;
		mCallback = callback;
		mEditor = false;
		mPasswordTapIntervals = password;
		mPasswordTapIntervalEps = convertIntervalsToEps(
				mPasswordTapIntervals, DIVIDER);
	}

	public void submitEntering() {
		Log.d(TAG, "submitEntering");

		if (mCurrentState == STATE_RECORDER) {
			Log.d(TAG, "submitEntering: save pass & switch to recognizer");
			mCurrentState = STATE_RECOGNIZER;
			// Cloned so that clearing mCurrentTaps below does not empty the stored taps.
			mPasswordTaps = (ArrayList<Long>) mCurrentTaps.clone();

			Log.d(TAG, "Taps time for record:");
			displayList(mPasswordTaps);

			// Taps at 1000, 1400 and 2000 give the gaps 400 and 600.
			mPasswordTapIntervals = convertToIntervals(mPasswordTaps);

			Log.d(TAG, "Intervals for record:");
			displayList(mPasswordTapIntervals);

			// With the divider of 3, the gaps 400 and 600 get the tolerances 133 and 200.
			mPasswordTapIntervalEps = convertIntervalsToEps(
					mPasswordTapIntervals, DIVIDER);

			Log.d(TAG, "eps for record:");
			displayList(mPasswordTapIntervalEps);

			mCurrentTaps.clear();
		} else {
			Log.d(TAG, "submitEntering: compare pass & switch to recorder");

			mPasswordTaps2 = (ArrayList<Long>) mCurrentTaps.clone();

			Log.d(TAG, "Taps time for recognize");
			displayList(mPasswordTaps2);

			mPasswordTapIntervals2 = convertToIntervals(mPasswordTaps2);

			Log.d(TAG, "Intervals for recognize");
			displayList(mPasswordTapIntervals2);

			// The state goes back to recording before the callback runs. Whether the attempt
			// matched or not, the next submit records a new rhythm, unless reset() puts a manager
			// given a stored rhythm back to recognizing.
			mCurrentTaps.clear();
			mCurrentState = STATE_RECORDER;

			// The tolerances come from the stored rhythm, so a long stored gap may be missed by
			// more than a short one.
			boolean res = confirmPassword(mPasswordTapIntervals,
					mPasswordTapIntervals2, mPasswordTapIntervalEps);

			if (res) {
				mCallback.onMatch(mPasswordTapIntervals);
			} else {
				mCallback.onDisagree();
			}
		}

	}

	/**
	 * An editor starts recording anew; a manager given a stored rhythm keeps it and goes back to
	 * recognizing.
	 */
	public void reset() {
		mCurrentTaps.clear();
		mPasswordTaps2.clear();
		mPasswordTapIntervals2.clear();
		if (!mEditor) {
			mCurrentState = STATE_RECOGNIZER;
			return;
		}
		mPasswordTaps.clear();
		mPasswordTapIntervals.clear();

		mCurrentState = STATE_RECORDER;
	}

	public void sendTap(long time) {
		Log.d(TAG, "handle tap");
		mCurrentTaps.add(new Long(time));
	}

	/**
	 * Rejects if any list is null, accepts two empty gap lists, and otherwise needs equal counts
	 * with each entered gap within its tolerance of the stored gap. For example, a stored 400 with
	 * tolerance 133 accepts entered gaps from 267 to 533, both ends included.
	 */
	public boolean confirmPassword(ArrayList<Long> sourceIntervals,
			ArrayList<Long> inputIntervals,
			ArrayList<Long> sourceIntervalsEps) {

		boolean res = true;

		if (sourceIntervals != null && inputIntervals != null
				&& sourceIntervalsEps != null) {
			// Zero or one tap gives an empty gap list, so two such attempts match each other.
			if (sourceIntervals.size() == 0 && inputIntervals.size() == 0) {
				Log.d(TAG, "on match with one tap");
				res = true;
			} else {
				if (sourceIntervals.size() == inputIntervals.size()) {
					for (int i = 0; i < sourceIntervals.size(); i++) {
						if ((sourceIntervals.get(i) < (inputIntervals.get(i) - sourceIntervalsEps
								.get(i)))
								|| (sourceIntervals.get(i) > (inputIntervals
										.get(i) + sourceIntervalsEps.get(i)))) {
							res = false;
							Log.d(TAG,
									"failed interval:" + inputIntervals.get(i));
							break;
						} else {
							Log.d(TAG,
									"passed interval:" + inputIntervals.get(i));
						}
					}
				} else {
					Log.d(TAG, "disagree with different count");
					res = false;
				}
			}
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * Returns the differences between neighbouring times, one fewer than the input; null input
	 * gives null, and zero or one element gives an empty list.
	 */
	public ArrayList<Long> convertToIntervals(ArrayList<Long> list) {
		ArrayList<Long> resList = null;
		if (list != null) {
			resList = new ArrayList<Long>();
			if (list.size() == 1) {
				// a single tap gives no intervals
			} else if (list.size() > 1) {
				long val;
				for (int i = 1; i < list.size(); i++) {
					Log.d(TAG, "i=" + list.get(i) + "  i-1=" + list.get(i - 1));
					val = list.get(i) - list.get(i - 1);
					Log.d(TAG, "val=" + val);
					resList.add(val);
				}
			}

		}
		return resList;
	}

	/**
	 * A null list or a divider of zero or less gives null, and a null tolerance list makes
	 * confirmPassword reject.
	 */
	public ArrayList<Long> convertIntervalsToEps(
			ArrayList<Long> intervalList, int divider) {
		ArrayList<Long> resList = null;

		if (intervalList != null && divider > 0) {
			resList = new ArrayList<Long>();

			for (int i = 0; i < intervalList.size(); i++) {
				long eps = intervalList.get(i) / divider;
				resList.add(eps);
			}
		}
		return resList;

	}

	private void displayList(ArrayList<Long> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Log.d(TAG, "val:" + list.get(i));
			}
		} else {
			Log.d(TAG, "list is null");
		}
	}
}
