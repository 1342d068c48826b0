/*
 * Builds a four-row keypad of image buttons: nine digits in the first three rows, then an enter
 * key, the tenth digit and a delete key, with the digit order shuffled on each build. Digit
 * presses append to a text held in the view, delete drops its last character and enter hands the
 * current text to the listener, whose callbacks fire only when one is set. Each press plays one
 * loaded click sample from a sound pool that is released on detach and built again on attach.
 * Layout also records the view's center in parent coordinates.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BombPinView extends LinearLayout {
	
	private static final String TAG = BombPinView.class.getSimpleName();

	public static final String ACTION_ENTER_KEY = "enter_key";
	public static final String ACTION_ENTER_KEY_SEQUENCE = "sequence_key";
	public static final String ACTION_DELETE_KEY = "delete_key";

	/**
	 * Appends stop once the text holds 15 characters; delete and enter still work at that length.
	 */
	private static final int PASSWORD_LIMIT = 15;
	
	private float mCx;
	private float mCy;


	private Context mContext;
	private String mPasswordText = "";
	private PinListener mListener = null;
	
	/**
	 * Digits still to be placed, built fresh by initRowsData and drained from the front by
	 * fillRow, one digit per digit button.
	 */
	private ArrayList<Integer> mVals;
	/**
	 * Maps a key value to its selector drawable: 0 to 9 for digits, -1 for the enter key and -2
	 * for delete. The same values become the button ids.
	 */
	private HashMap<Integer, Integer> mImageMap;

	private static HashMap<Integer, Integer> mImageSoundIdMap = new HashMap<Integer, Integer>();
	/**
	 * Keys match those of the image map, -2 to 9, each mapped to a raw sound resource.
	 */
	private static HashMap<Integer, Integer> mImageSoundResMap = new HashMap<Integer, Integer>();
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
	
	private LinearLayout mPasswordLayout;
	private SoundPool mSoundPool;
	private static final int MAX_STREAMS = 11;
	private int mSoundPressId;
	private int mWidth;
	private int mHeight;
	
	public BombPinView(Context context) {
		super(context);
		build(context);
	}

	public BombPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public BombPinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}

	private void build(Context context) {
		
		// The layout editor gets an empty view: no pool, maps or buttons are built.
		if (isInEditMode()){
			return;
		}

		mContext = context;
		
		
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				Log.d(TAG, "onLoadComplete, sampleId = " + sampleId + ", status = " + status);
			}});

		// Maps and sound must exist before initContent, because fillRow looks up drawables by key
		// and each button's click plays mSoundPressId.
		initImageMap();	
		initSoundIds();
		
		setOrientation(LinearLayout.VERTICAL);
		setPadding(5, 5, 5, 5);
		
		initContent(true);
	}
	
	private void initSoundIds(){
		// Only this one sample is loaded, so every key, enter and delete included, plays it.
		mSoundPressId = mSoundPool.load(mContext, R.raw.pin_code_1, 1);
	}

	private void initImageMap() {
		mImageMap = new HashMap<Integer, Integer>();
		
		mImageMap.put(0, R.drawable.bomb_pin_0_selector);
		mImageMap.put(1, R.drawable.bomb_pin_1_selector);
		mImageMap.put(2, R.drawable.bomb_pin_2_selector);
		mImageMap.put(3, R.drawable.bomb_pin_3_selector);
		mImageMap.put(4, R.drawable.bomb_pin_4_selector);
		mImageMap.put(5, R.drawable.bomb_pin_5_selector);
		mImageMap.put(6, R.drawable.bomb_pin_6_selector);
		mImageMap.put(7, R.drawable.bomb_pin_7_selector);
		mImageMap.put(8, R.drawable.bomb_pin_8_selector);
		mImageMap.put(9, R.drawable.bomb_pin_9_selector);
		mImageMap.put(-1, R.drawable.bomb_pin_enter_selector);
		mImageMap.put(-2, R.drawable.bomb_pin_delete_selector);
	}
	
	private void initContent(boolean reshuffleFlag) {
		buildPasswordLayout();
		
		initRowsData(reshuffleFlag);
		buildRows();
	}
	
	private void buildPasswordLayout(){
	}
	
	private void initRowsData(boolean reshuffleFlag) {
		mVals = new ArrayList<Integer>();
		// With the flag set, the list receives the ten digits 0 to 9 in random order, one per
		// digit button.
		if (reshuffleFlag) {
			reshuffleVals();	//get 0..9
		} else {
			for (int i = 0; i < 9; i++) {
				Integer val = new Integer(i);
				mVals.add(val);
			}
		}
	}

	public void reshuffleItems() {
		// Old rows are removed first because buildRows appends: without this, a second call would
		// leave eight rows in the view.
		int views = this.getChildCount();
		if (views > 0) {
			this.removeAllViews();
		}

		initContent(true);
		this.invalidate();
	}
	
	private void reshuffleVals() {
		Random randomGenerator = new Random();

		// Draws digits 0 to 9 and rejects repeats until all ten distinct values are in, giving a
		// random order; late draws are mostly rejected, so the loop usually takes well over ten
		// draws.
		while (true) {
			Integer val = new Integer(randomGenerator.nextInt(10));
			if (mVals.contains(val))
				continue;
			mVals.add(val);
			if (mVals.size() == 10)
				break;
		}

		return;
	}
	
	private void buildRows() {
		//rlparams - row parameters
        LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //row
        LinearLayout row;
        // Rows 0 to 3, three buttons each, each row spanning the width of this vertical layout.
        for (int  r = 0; r <= 3; r ++)
        {
            row = new LinearLayout(mContext);
            row.setLayoutParams(rlparams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            
            fillRow(row, r);
            this.addView(row);
        }		
	}
	
    private void fillRow(LinearLayout row, int rownum) 
    {
        // bparams - button parameters
        LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams(
                0, 
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	        
        Button b;
        for (int  n = 0; n <= 2; n ++)
        {
            // create a button
            b = new Button(mContext);
            // The shared params give width 0 and weight 1, so the three buttons in a row get equal
            // shares of its width.
            b.setLayoutParams(bparams);
            b.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                	mSoundPool.play(mSoundPressId, 1, 1, 0, 0, 1);
                    // The id carries the key value, so a digit button reports its digit; the tag
                    // picks the action.
                    final int symbol = v.getId();
                    Log.d(TAG, "symbol:" + symbol);
                    String action = (String) v.getTag();
                    
                    updatePassword(action, String.valueOf(symbol));                    
                }
            });
                
        	switch (rownum){
        		case 0:
        		case 1:
        		case 2:
        			// Takes the head of the list; remove(val) with an Integer removes that value,
        			// not the element at index val, so the next button gets the next digit. Three
        			// rows of three use nine of the ten digits.
        			Integer val = mVals.get(0);
        			b.setId(val);
		            ViewUtils.setViewBackground(b, getDrawableByVal(val));
		            b.setTag(ACTION_ENTER_KEY);
					row.addView(b);
					mVals.remove(val);
					break;
        		case 3:
					switch (n) {
						case 0:
							b.setId(-1);
		                    ViewUtils.setViewBackground(b, getDrawableByVal(-1));
		                    b.setTag(ACTION_ENTER_KEY_SEQUENCE);
		                    row.addView(b);
							
							break;
						case 1:
							// Places the tenth digit, the one left after rows 0 to 2; if the list
							// is already empty no button is added here.
							if (mVals.size() > 0){
								val = mVals.get(0);
								b.setId(val);
								ViewUtils.setViewBackground(b, getDrawableByVal(val));
								b.setTag(ACTION_ENTER_KEY);
								row.addView(b);
								mVals.remove(val);
							}							
							break;
						case 2:
		                    b.setId(-2);
		                    ViewUtils.setViewBackground(b, getDrawableByVal(-2));
		                    b.setTag(ACTION_DELETE_KEY);
		                    row.addView(b);
							break;
						default:
							break;
					}
					break;
        		default:
        			break;
        	}

        }
    }
    
    /**
     * A key outside -2 to 9 gives null from the map, which fails when unboxed to int.
     */
    private Drawable getDrawableByVal(int val){

    	return mContext.getResources().getDrawable(mImageMap.get(val));
    }
    
    /**
     * Example: text "12" and digit 7 give "127" and onSymbolEntered("127"); delete then gives "12"
     * and onSymbolDeleted("12"); enter sends the current text to onSequenceEntered and leaves it
     * unchanged. Delete on an empty text does nothing and calls no listener.
     */
    private void updatePassword(String action, String symbol){
		if (action.equals(ACTION_ENTER_KEY)) {
			if (mPasswordText.length() < PASSWORD_LIMIT ) {
						Log.d(TAG, "ACTION_ENTER_KEY");
						this.mPasswordText = this.mPasswordText + symbol;
						if (mListener != null)
							mListener.onSymbolEntered(this.mPasswordText);
					}
				} else if (action.equals(ACTION_ENTER_KEY_SEQUENCE)) {
						Log.d(TAG, "ACTION_ENTER_KEY_SEQUENCE");
						if (mListener != null)
							mListener.onSequenceEntered(mPasswordText);
				} else if (action.equals(ACTION_DELETE_KEY)) {
					Log.d(TAG, "ACTION_DELETE_KEY");
					if (mPasswordText.length() > 0) {
						mPasswordText = (String) mPasswordText.subSequence(0, mPasswordText.length() - 1);
							if (mListener != null)
								mListener.onSymbolDeleted(mPasswordText);
					}
				}
    	
    }
    
    /**
     * Replaces the entered text without notifying the listener; later digits append to this value
     * and delete trims it.
     */
    public void setPassword(String password){
    	mPasswordText = password;
    }

    public String getPassword(){
    	return "";
    }

    /**
     * Clears the entered text, also with no listener call.
     */
    public void defaultPassword(){
    	mPasswordText = "";
    }
    
	public void setListener(PinListener listener) {
		this.mListener = listener;
	}

	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// A pool released by an earlier detach is built again.
		if (mSoundPool == null && !isInEditMode()){
			mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			initSoundIds();
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		// Releasing frees the loaded sample; the null marks the pool for onAttachedToWindow to
		// rebuild.
		if (mSoundPool != null){
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDetachedFromWindow();
	}


    /**
     * Callbacks from updatePassword, each given the whole entered text after the key is handled.
     */
    public interface PinListener {
        
        void onSymbolEntered(String number);

        void onSymbolDeleted(String number);

        void onSequenceEntered(String number);
    }


    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		Log.v(TAG, "onLayout:" + "left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
		mWidth = right - left;
		mHeight = bottom - top;
		
		// Center in the parent's coordinates, not this view's: left 20 and right 320 give width
		// 300 and mCx 170.
		mCx = (float)left + ((float)mWidth / 2f);
		mCy = (float)top + ((float)mHeight / 2f);
		
		Log.d(TAG, "onLayout: cx:" + mCx + " cy:" + mCy);
		
	}
	
	/**
	 * Holds 0 until the first layout has run.
	 */
	public float getCx(){
		return mCx;
	}
	
	public float getCy(){
		return mCy;
	}
	

}
