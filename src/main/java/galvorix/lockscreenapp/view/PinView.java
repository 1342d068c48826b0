/*
 * Builds a PIN keypad with a masked, non-editable text field above four rows of three buttons.
 * Both build and reshuffleItems place the ten digits in random order across the first three rows
 * and the middle of the fourth, between an enter key and a delete key. Each button stores its key
 * value (a digit, or -1 or -2) as its view id and its action as its tag. A click plays a key sound
 * and passes both to updatePassword, which edits the kept text, mirrors it into the field and
 * reports to the optional PinListener. The SoundPool is released on detach and rebuilt on the next
 * attach.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PinView extends LinearLayout {

	public static final String ACTION_ENTER_KEY = "enter_key";
	public static final String ACTION_ENTER_KEY_SEQUENCE = "sequence_key";
	public static final String ACTION_DELETE_KEY = "delete_key";

	private static final String TAG = PinView.class.getSimpleName();
	/**
	 * At most 15 characters are kept; once the text reaches this length, digit presses are
	 * ignored.
	 */
	private static final int PASSWORD_LIMIT = 15;
	private static final int MAX_STREAMS = 11;
	private Context mContext;

	/**
	 * Key value to button background: 0 to 9 are digits, -1 is the sequence-enter key and -2 is
	 * the delete key.
	 */
	private HashMap<Integer, Integer> mImageMap;
	private static HashMap<Integer, Integer> mImageSoundIdMap = new HashMap();
	/**
	 * Key value to raw sound resource, filled once in the static block and shared by every
	 * instance.
	 */
	private static HashMap<Integer, Integer> mImageSoundResMap = new HashMap();

	private PinListener mListener;

	/**
	 * Digits still to be placed on buttons; fillRow takes them from the front, so the list is
	 * empty once the rows are built.
	 */
	private ArrayList<Integer> mVals;
	/**
	 * Entered text, kept in step with mPassword; reshuffleItems restores the field from it because
	 * rebuilding creates a new EditText.
	 */
	private String mPasswordText = "";
	private EditText mPassword;
	private LinearLayout mPasswordLayout;
	private SoundPool mSoundPool;
	private int mSoundPressId;

	/**
	 * Initialization in a static section.
	 */
	static {
		mImageSoundResMap.put(0, R.raw.pin_code_1);
		mImageSoundResMap.put(1, R.raw.pin_code_1);
		mImageSoundResMap.put(2, R.raw.pin_code_2);
		mImageSoundResMap.put(3, R.raw.pin_code_3);
		mImageSoundResMap.put(4, R.raw.pin_code_4);
		mImageSoundResMap.put(5, R.raw.pin_code_5);
		mImageSoundResMap.put(6, R.raw.pin_code_6);
		mImageSoundResMap.put(7, R.raw.pin_code_7);
		mImageSoundResMap.put(8, R.raw.pin_code_8);
		mImageSoundResMap.put(9, R.raw.pin_code_9);
		mImageSoundResMap.put(-1, R.raw.pin_code_1);
		mImageSoundResMap.put(-2, R.raw.pin_code_1);

	}

	public PinView(Context context) {
		super(context);
		mListener = null;
		build(context);
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListener = null;
		build(context);
	}

	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mListener = null;
		build(context);
	}

	private void build(Context context) {
		// In the layout editor nothing is built, so mContext, the pool and the keypad stay unset.
		if (isInEditMode())
			return;
		mContext = context;
		// Key sounds play on the ring stream, and up to MAX_STREAMS of them can play at once.
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_RING, 0);

		// when the sound is loaded by the SoundPool
		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						Log.d(TAG, "onLoadComplete, sampleId = " + sampleId
								+ ", status = " + status);
					}
				});
		initImageMap();
		initSoundIds();
		/* Password field on top, key rows stacked below it */
		setOrientation(LinearLayout.VERTICAL);
		initContent(true);
	}

	private void initSoundIds() {
		// The returned id is what play() needs; a press before loading completes may play nothing.
		mSoundPressId = mSoundPool.load(mContext, R.raw.pin_code_1, 1);
	}

	private void initImageMap() {
		mImageMap = new HashMap<Integer, Integer>();
		mImageMap.put(0, R.drawable.pin_0_selector);
		mImageMap.put(1, R.drawable.pin_1_selector);
		mImageMap.put(2, R.drawable.pin_2_selector);
		mImageMap.put(3, R.drawable.pin_3_selector);
		mImageMap.put(4, R.drawable.pin_4_selector);
		mImageMap.put(5, R.drawable.pin_5_selector);
		mImageMap.put(6, R.drawable.pin_6_selector);
		mImageMap.put(7, R.drawable.pin_7_selector);
		mImageMap.put(8, R.drawable.pin_8_selector);
		mImageMap.put(9, R.drawable.pin_9_selector);
		mImageMap.put(-1, R.drawable.pin_enter_selector);
		mImageMap.put(-2, R.drawable.pin_delete_selector);
	}

	/**
	 * The field is added before the rows, which sets the top-to-bottom order in this vertical
	 * layout; initRowsData must run before buildRows because fillRow drains mVals.
	 */
	private void initContent(boolean reshuffleFlag) {
		buildPasswordLayout();
		initRowsData(reshuffleFlag);
		buildRows();
	}

	private void buildPasswordLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPasswordLayout = new LinearLayout(mContext);
		mPasswordLayout.setLayoutParams(params);

		mPassword = new EditText(mContext);
		ViewUtils.setViewBackground(mPassword,
				mContext.getResources().getDrawable(R.drawable.pin_bg));

		// Masks the digits; the field is disabled, so only the keypad buttons change it.
		mPassword.setTransformationMethod(new PasswordTransformationMethod());
		mPassword.setEnabled(false);
		mPassword.setTextSize(40f);

		mPasswordLayout.addView(mPassword, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(mPasswordLayout);
	}

	/**
	 * A fresh list is needed because reshuffleVals stops at exactly ten entries; the ordered
	 * branch adds only 0 through 8.
	 */
	private void initRowsData(boolean reshuffleFlag) {
		mVals = new ArrayList<Integer>();
		if (reshuffleFlag)
			reshuffleVals();
		else
			/* Init vals increasing direction order */
			for (int i = 0; i < 9; i++) {
				Integer val = new Integer(i);
				mVals.add(val);
			}
	}

	/**
	 * Rebuilds the whole keypad with a new digit order while keeping the entered text, which is
	 * set again on the recreated field.
	 */
	public void reshuffleItems() {
		if (getChildCount() > 0)
			removeAllViews();
		initContent(true);
		mPassword.setText(mPasswordText.toString());
		invalidate();
	}

	/**
	 * Draws digits 0 to 9 and keeps only unseen ones until all ten are present, giving a random
	 * permutation; for example, draws of 3, 7, 3 add 3, then 7, and drop the repeat.
	 */
	private void reshuffleVals() {
		Random randomGenerator = new Random();
		while (true) {
			Integer val = new Integer(randomGenerator.nextInt(10));
			if (!mVals.contains(val)) {
				mVals.add(val);
				if (mVals.size() == 10)
					break;
			}
		}

	}

	private void buildRows() {
		// Weight 1 on every row splits the space below the field equally among the four rows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i <= 3; i++) {
			LinearLayout row = new LinearLayout(mContext);
			row.setLayoutParams(params);
			row.setOrientation(LinearLayout.HORIZONTAL);
			fillRow(row, i);

			this.addView(row);
		}
	}

	private void fillRow(LinearLayout row, int rowIndex) {
		// Zero width with weight 1 gives the three buttons in a row equal widths.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);

		for (int i = 0; i <= 2; i++) {
			Button button = new Button(mContext);
			button.setLayoutParams(params);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The view id holds the key value, so the sequence and delete keys report -1
					// and -2 here.
					int symbol = v.getId();
					Log.d(TAG, "symbol:" + symbol);
					// Full volume on both channels, priority 0, no loop, normal rate.
					mSoundPool.play(mSoundPressId, 1, 1, 0, 0, 1);

					String action = (String) v.getTag();
					updatePassword(action, String.valueOf(symbol));
				}
			});

			// Rows 0 to 2 each take three digits from the front of mVals; remove is given an
			// Integer object, so it drops that value rather than an index.
			if (rowIndex < 3) {
				Integer val = mVals.get(0);
				button.setId(val);
				ViewUtils.setViewBackground(button, getDrawableByVal(val));
				button.setTag(ACTION_ENTER_KEY);
				row.addView(button);
				mVals.remove(val);
			} else

				/* Last row */
				switch (i) {
				case 0:
					/* Enter specially unique auth sequence */
					button.setId(-1);
					ViewUtils.setViewBackground(button,
							getDrawableByVal(-1));
					button.setTag(ACTION_ENTER_KEY_SEQUENCE);
					row.addView(button);
					break;
				case 1:
					/* Place the remaining digit button */
					if (mVals.size() > 0) {
						Integer val = mVals.get(0);
						button.setId(val);
						ViewUtils.setViewBackground(button,
								getDrawableByVal(val));
						button.setTag(ACTION_ENTER_KEY);
						row.addView(button);
						mVals.remove(val);
					}

					break;
				case 2:
					/* Delete */
					button.setId(-2);
					ViewUtils.setViewBackground(button,
							getDrawableByVal(-2));
					button.setTag(ACTION_DELETE_KEY);
					row.addView(button);
					break;
				}

		}
	}

	private Drawable getDrawableByVal(int val) {
		return mContext.getResources().getDrawable(
				mImageMap.get(val));
	}

	/**
	 * The tag picks the action: a digit is appended, the sequence key passes the text on
	 * unchanged, and delete trims the last character; the field is updated before the listener is
	 * told.
	 */
	private void updatePassword(String action, String symbol) {
		if (action.equals(ACTION_ENTER_KEY)) {
			// A length of 14 or less accepts one more digit, so 14 becomes 15, and any further
			// press is ignored without calling the listener.
			if ( mPasswordText.length()<=(PASSWORD_LIMIT-1) ) {
				Log.d(TAG, "ACTION_ENTER_KEY");
				mPasswordText = mPasswordText + symbol;
				mPassword.setText(mPasswordText);
				if (mListener != null) {
					mListener.onSymbolEntered(mPasswordText);
				}
			}
		} else if (action.equals(ACTION_ENTER_KEY_SEQUENCE)) {
			Log.d(TAG, "ACTION_ENTER_KEY_SEQUENCE");
			if (mListener != null) {
				mListener.onSequenceEntered(mPasswordText);
			}

		} else if (action.equals(ACTION_DELETE_KEY)) {
			Log.d(TAG, "ACTION_DELETE_KEY");
			// Delete on empty text changes nothing and does not notify.
			if (mPasswordText.length() > 0) {
				mPasswordText = mPasswordText.substring(0,
						mPasswordText.length() - 1);
				mPassword.setText(mPasswordText);
				if (mListener != null) {
					mListener.onSymbolDeleted(mPasswordText);
				}
			}

		}

	}

	/**
	 * Replaces both the kept and the shown text without calling the listener.
	 */
	public void setPassword(String password) {
		mPasswordText = password;
		mPassword.setText(mPasswordText.toString());
	}

	/**
	 * Reads the field, which the setters and the key handler keep equal to mPasswordText.
	 */
	public String getPassword() {
		return mPassword.getText().toString();
	}

	public void defaultPassword() {
		mPassword.setText("");
		mPasswordText = "";
	}

	public void setListener(PinListener listener) {
		mListener = listener;
	}

	/**
	 * Every callback receives the full text after the change.
	 */
	public interface PinListener {
		void onSymbolEntered(String password);

		void onSequenceEntered(String password);

		void onSymbolDeleted(String password);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A pool released by an earlier detach is built again.
		if (mSoundPool == null && !isInEditMode()) {
			mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_RING, 0);
			initSoundIds();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mSoundPool != null) {
			// Frees the pool, and the null lets onAttachedToWindow know to recreate it.
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDetachedFromWindow();
	}
}
