/*
 * Draws a combination-safe dial that the user turns by dragging, and reports each dialled number
 * through SafeWheelRotatorListener. Touch events pass from the listener set up in build through
 * getQuarter and getMoveDirection into calcRotatingParams, which feeds angle deltas to
 * updateCurrents; that method keeps the accumulated angle, the dial value and the snapped drawing
 * angle that onDraw reads. The host must call setDisplayMetrics before the first draw, because it
 * loads every bitmap onDraw uses, and onLayout must run before any touch, because it builds the
 * quarter map. Lifting the finger after a drag reports the value, blinks a dark glass and flips
 * the accepted direction.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.QuarterParams;
import galvorix.lockscreenapp.util.QuarterParams.Quarter;
import galvorix.lockscreenapp.util.Stopper;

import java.util.HashMap;
import java.util.HashSet;

public class SafeWheelRotatorView extends View
{
	private static final String TAG = SafeWheelRotatorView.class.getSimpleName();
	
	/**
	 * Upper limit on sounds the pool may play at the same time, passed straight to the SoundPool
	 * constructor.
	 */
	private static final int MAX_STREAMS = 100;
	
	/**
	 * With force rotation on, only moves in this direction turn the dial; it starts clockwise,
	 * flips after each entered number and is set back to clockwise by resetParams.
	 */
	private Direction mCurrentMonitoredDirection = Direction.CLOCKWISE;

	/**
	 * Last non-STILL direction seen during a move; it is sent to the listener with the entered
	 * value.
	 */
	private Direction mCurrentDirection = null;
	
	private double mMaxScaleValue = 100;
	
	private double mMinScaleValue = 0;
	
	/**
	 * Wrap limits for mTotalWheelAngle: reaching 360 subtracts 360, and reaching -360 adds 360,
	 * keeping the total within one turn either way.
	 */
	private double mMaxAngleValue = 360;
	
	private double mMinAngleValue = -360;
	
	/**
	 * Angle reported by the current quarter for the ongoing drag; kept so each move adds only the
	 * difference from the previous one.
	 */
	private double mWheelAngle = 0;
	
	/**
	 * Unsnapped rotation summed over all moves; it drives both the dial value and the drawn angle.
	 */
	private double mTotalWheelAngle = 0;
	
	/**
	 * mTotalWheelAngle truncated to whole steps, so the wheel is drawn only at multiples of
	 * stepByAngle.
	 */
	private float mTotalWheelRotatedAngle = 0;
	

	private float mPrevTotalWheelRotatedAngle = 0;
	
	/**
	 * Starting angle of the quarter first touched, added to the total angle when the dial value is
	 * worked out.
	 */
	private double mStartAngle = 0;
	
	private double mCurrentValue = 0;
	
	/**
	 * Degrees per dial division: 360 / 3.6 gives the 100 values of the scale.
	 */
	private float stepByAngle = 3.6f;
	
	private float mCx;
	private float mCy;
	
	private int mWidth;
	private int mHeight;
	
	/**
	 * Previous touch point, compared with each new one to decide the direction of movement.
	 */
	private float mEvX;
	private float mEvY;
	
	private Context mContext;
	
	private SoundPool mSoundPool;
	private int mSoundClickId;
	private int mSoundCodeEnteredId;
	/**
	 * Dial values that produce a click when the dial lands on them: 0, 10, 20 up to 100.
	 */
	private HashSet<Integer> mSoundedValsSet;
	
	/**
	 * One QuarterParams per quarter around the view centre, rebuilt on each layout.
	 */
	private HashMap<Quarter,QuarterParams> mQuarters;
	private QuarterParams mCurrentQuarter;
	
	private SafeWheelRotatorListener mListener = null;
	
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	
	/**
	 * Difference between the display size and the parent size, used to shift the magnified wheel
	 * vertically.
	 */
	private int mDisplayOffsetX = 0;
	private int mDisplayOffsetY = 0;
	
	private Bitmap mMaskBitmap;
	private int mMaskBitmapId = R.drawable.glass_mask;
	
	private Bitmap mBackgroundBitmap;
	private int mBackgroundBitmapId = R.drawable.safe_background;
	
	private Bitmap mBigScaleRotatorBitmap;
	private int mBigScaleRotatorBitmapId = R.drawable.wheel_big;
	
	private Bitmap mBigScaleRotatorGlassBitmap;
	private int mBigScaleRotatorGlassBitmapId = R.drawable.glass;
	
	private Bitmap mBigScaleRotatorDarkGlassBitmap;
	private int mBigScaleRotatorDarkGlassBitmapId = R.drawable.dark_glass;
	
	private Bitmap mWheelWrapperBitmap;
	private int mWheelWrapperBitmapId = R.drawable.wheel_wrapper;
	private Matrix mBigBitmapMatrix = new Matrix();
	private Matrix mSmallBitmapMatrix = new Matrix();
	
	private Bitmap mSmallScaleRotatorBitmap;
	private int mSmallScaleRotatorBitmapId = R.drawable.wheel;
	
	private Stopper mBlinkingStopper;
	/**
	 * Carries a shader of the big wheel bitmap, so drawing the alpha mask with it shows the big
	 * wheel through the mask shape.
	 */
	private final Paint mBigPaint = new Paint();
	
	/**
	 * While true the magnifier draws the dark glass; set when a number is entered and cleared by
	 * the blink handler.
	 */
	private boolean isDarkGlassFlag = false;
	
	private boolean mUseForceRotation = true;
	
	/**
	 * Dial size in pixels that images are designed for; smaller screens scale by it in
	 * setDisplayMetrics.
	 */
	private boolean mOpposingDirectionFlag = false;
	
	private static final int WHEEL_SIZE = 546;
	
	/**
	 * Stays true from ACTION_DOWN until the first ACTION_MOVE, so a tap without dragging enters no
	 * number.
	 */
	private boolean mSingleTapFlag = true;
	
	/**
	 * Shows the magnifier only while a finger is down.
	 */
	private boolean mMagnifyingGlassVisibility = false;
	
	public enum Direction {
		CLOCKWISE,ANTICLOCKWISE,STILL
	}
	
	public void setListener(SafeWheelRotatorListener listener) {
		mListener = listener;
	}
	
	public interface SafeWheelRotatorListener {
		void onItemEntered(long value,Direction direction);
	}
	
	public SafeWheelRotatorView(Context context) {
		super(context);
		build(context);
	}
	
	public SafeWheelRotatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public SafeWheelRotatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}
	
	private void build(Context context) {
		// Skipped in the layout editor, where the sound pool, handler and touch handling are not
		// wanted.
		if(!isInEditMode()) {
			mContext = context;
			initSoundPool();
			
			// prepare sound ticks
			mSoundedValsSet = initSoundedValsSet(0, 100, 10);
			
			// The stopper is given this handler; when it handles a message it clears the dark
			// glass and redraws, ending the blink started on ACTION_UP.
			Handler onBlinkEndHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					isDarkGlassFlag = false;
					invalidate();
					return false;
				}
			});
			mBlinkingStopper = new Stopper(onBlinkEndHandler);
			mBlinkingStopper.setLimitInterval(100);
			
			setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					{
						Log.d(TAG, "ACTION_DOWN");
						
						mMagnifyingGlassVisibility = true;
						mSingleTapFlag = true;
						
						mEvX = event.getX();
						mEvY = event.getY();
						
						// The quarter under the finger supplies the start angle and records where
						// the drag began; the per-drag wheel angle starts again at zero.
						mCurrentQuarter = getQuarter(mEvX, mEvY);
						mStartAngle = mCurrentQuarter.startAngle;
						
						mCurrentQuarter.initStartPoint(mEvX, mEvY);
						mWheelAngle = 0;
						
						break;
						
					}//end_case
					case MotionEvent.ACTION_UP:
				    {
						mMagnifyingGlassVisibility = false;
						
						// Only a drag enters a number; after a plain tap the value and direction
						// stay as they were.
						if(!mSingleTapFlag) {
							if(mSoundPool  != null) {
								mSoundPool.play(mSoundCodeEnteredId, 1f, 1f, 0, 0, 1);
							}
							
				    		isDarkGlassFlag = true;
					    	invalidate();
					    	
					    	// start timer
					    	mBlinkingStopper.launch(System.currentTimeMillis());
					    	
					    	// add entered code
				    		mListener.onItemEntered((long)mCurrentValue, mCurrentDirection);
				    		
				    		mCurrentQuarter.resetParams();
				    		revertMonitoredDirection();

						}
						
					    break;
				    }//end_case
					case MotionEvent.ACTION_CANCEL:
					{
						mMagnifyingGlassVisibility = false;
						invalidate();
						break;
					}//end_case
					case MotionEvent.ACTION_MOVE:
					{
						mSingleTapFlag = false;
						
						float evx = event.getX();
						float evy = event.getY();
						
						Log.d(TAG, "ACTION_MOVE x:"+evx+ " y:"+evy);
						
						QuarterParams quarter = getQuarter(evx,evy);
						Direction direction = getMoveDirection(quarter.quarter, evx,evy);
						
						// A null direction means the move was diagonal against the quarter's
						// sense, for example right and down in the first quarter; it neither
						// changes mCurrentDirection nor turns the dial.
						if(direction != null) {
							Log.d(TAG, "Direction:"+direction.toString());
							if(direction != Direction.STILL) {
								mCurrentDirection = direction;
							}
						} else {
							Log.d(TAG, "Direction: not supported");
						}
						
						// With force rotation on, moves against the monitored direction are
						// ignored, so each number must be dialled the opposite way from the last.
						if(mUseForceRotation) {
							if(direction == mCurrentMonitoredDirection) {
								calcRotatingParams(direction, quarter,evx,evy);
							}
						} else {
							calcRotatingParams(direction, quarter,evx,evy);
						}
						
						break;
					}//end_case
					}//end_switch
					return true;
				}
				
			});
		}
	}
	
	/**
	 * Turns a touch move into an angle delta; a STILL or null direction changes nothing.
	 */
	private void calcRotatingParams(Direction direction,QuarterParams quarter, float evx, float evy) {
		// case Direction.STILL is ignored
		// use only CLOCKWISE and ANTICLOCKWISE
		if(direction != null && direction != Direction.STILL) {
			// Quarters are compared by enum name; crossing into another quarter needs the old
			// quarter's unused angle added before its state is reset.
			if(!quarter.quarter.toString().equals(mCurrentQuarter.quarter.toString())) {
				// angle left over in the previous quarter when the touch crosses into another one
				double lostAngle = 0;
				if (direction == Direction.CLOCKWISE) {
					// The boundary passed is 90 when turning clockwise and 0 when turning
					// anticlockwise.
					lostAngle = mCurrentQuarter.getLostAngle(90);
				}else {
					lostAngle = mCurrentQuarter.getLostAngle(0);
				}
				
				updateCurrents(lostAngle);
				
				mWheelAngle = 0;
				
				// reset params for current quarter
				mCurrentQuarter.resetParams();
				
				mCurrentQuarter = quarter;
				// The new quarter starts measuring from the current touch point, so the next
				// calcAngleParams call begins a fresh angle.
				mCurrentQuarter.initStartPoint(evx, evy);
			}
			
			double newWheelAngle = mCurrentQuarter.calcAngleParams(evx, evy);
			// Only the change since the last move is added, since calcAngleParams returns the
			// angle since the quarter's start point.
			double angleOffset = newWheelAngle - mWheelAngle;
			
			updateCurrents(angleOffset);
			
			mWheelAngle = newWheelAngle;
		}
	}
	
	/**
	 * Adds a delta to the total angle and derives the snapped drawing angle and the dial value.
	 * Example with start angle 0: a total of 10 gives 2 steps, a drawn angle of 7.2 and a value of
	 * 100 - 2 = 98; a total of 0 gives 100, which wraps to 0.
	 */
	private void updateCurrents(double angleOffset) {
		mTotalWheelAngle += angleOffset;
		
		int totalSteps = (int)(mTotalWheelAngle/stepByAngle);
		
		mTotalWheelRotatedAngle = totalSteps*stepByAngle;
		
		int prevValue = ((int)mCurrentValue);
		
		// The value is worked out before the total angle wraps, and the cast truncates toward
		// zero; a total of -350 gives 100 - (-97) = 197, which the check below turns into 97.
		int val = ((int)mMaxScaleValue) - (int)((mTotalWheelAngle + mStartAngle)/stepByAngle);
		
		mCurrentValue = val;
		
		if(mTotalWheelAngle >= mMaxAngleValue) {
			mTotalWheelAngle -= mMaxAngleValue;
		}
		
		if(mTotalWheelAngle <= mMinAngleValue) {
			mTotalWheelAngle = mMaxAngleValue + mTotalWheelAngle;
		}
		
		if (mCurrentValue >= mMaxScaleValue) {
			mCurrentValue = mCurrentValue - mMaxScaleValue;
		}
		
		// Clicks once when the value changes onto a multiple of 10, not on every move that stays
		// there.
		if (mSoundedValsSet.contains((int)mCurrentValue) ) {
			if ( prevValue != ((int)mCurrentValue) ) {
				if (mSoundPool != null) {
					mSoundPool.play(mSoundClickId, 1f, 1f, 0, 0, 1);
				}
			}
		}
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing order matters: the fixed wrapper first, then the rotated small wheel, then the
		// magnifier on top.
		canvas.drawBitmap(mWheelWrapperBitmap, mCx-mWheelWrapperBitmap.getWidth()/2, mCy-mWheelWrapperBitmap.getHeight()/2, null);
		
		canvas.save();
		// Rotation is saved and restored, so only the small wheel is drawn turned.
		canvas.rotate(mTotalWheelRotatedAngle,mCx,mCy);
		
		canvas.drawBitmap(mSmallScaleRotatorBitmap, mCx-mSmallScaleRotatorBitmap.getWidth()/2, mCy-mSmallScaleRotatorBitmap.getHeight()/2, null);
		canvas.restore();
		
		float maskCenterX = mCx;
		// Places the mask centre just inside the top edge of the small wheel, so the magnifier
		// sits over the topmost division.
		float maskCenterY = mCy - mSmallScaleRotatorBitmap.getWidth()/2 + mMaskBitmap.getWidth()/2;
		
		if(mMagnifyingGlassVisibility) {
			
			// The big wheel is centred on the view, shifted by the display offset, then rotated by
			// the same snapped angle as the small wheel around that shifted centre.
			mBigBitmapMatrix = new Matrix();
			float x = mCx - mBigScaleRotatorBitmap.getWidth()/2;
			float y = mCy - mBigScaleRotatorBitmap.getHeight()/2 + mDisplayOffsetY;
			mBigBitmapMatrix.postTranslate(x, y);
			
			//rotate bitmap around the center of canvas
			mBigBitmapMatrix.postRotate(mTotalWheelRotatedAngle, mCx, mCy+mDisplayOffsetY);
			
			// Moving the shader rather than the mask keeps the magnifier fixed while the big wheel
			// scrolls beneath it.
			mBigPaint.getShader().setLocalMatrix(mBigBitmapMatrix);
			
			canvas.drawBitmap(mMaskBitmap , maskCenterX-mMaskBitmap.getWidth()/2, maskCenterY-mMaskBitmap.getWidth()/2, mBigPaint);
			
			if(!isDarkGlassFlag) {
				canvas.drawBitmap(mBigScaleRotatorGlassBitmap, maskCenterX-mBigScaleRotatorGlassBitmap.getWidth()/2, maskCenterY-mBigScaleRotatorGlassBitmap.getHeight()/2, null);
			} else {
				canvas.drawBitmap(mBigScaleRotatorDarkGlassBitmap, maskCenterX-mBigScaleRotatorDarkGlassBitmap.getWidth()/2, maskCenterY-mBigScaleRotatorDarkGlassBitmap.getHeight()/2, null);
			}
		}
	}
	
	/**
	 * Puts the dial back to value 0 with clockwise as the next accepted direction and redraws.
	 */
	public void resetParams() {
		mCurrentMonitoredDirection = Direction.CLOCKWISE;
		if(mCurrentQuarter != null) {
			mCurrentQuarter.resetParams();
		}
		
		mWheelAngle = 0;
		mTotalWheelAngle = 0;
		mTotalWheelRotatedAngle = 0;
		mCurrentValue = 0;
		
		invalidate();
	}
	
	private void initQuartersParams(float cx, float cy) {
		mQuarters = new HashMap<Quarter, QuarterParams>();
		mQuarters.put(Quarter.FIRST, new QuarterParams(Quarter.FIRST,cx,cy));
		mQuarters.put(Quarter.SECOND, new QuarterParams(Quarter.SECOND,cx,cy));
		mQuarters.put(Quarter.THIRD, new QuarterParams(Quarter.THIRD,cx,cy));
		mQuarters.put(Quarter.FOURTH, new QuarterParams(Quarter.FOURTH,cx,cy));
	}
	
	private void revertMonitoredDirection() {
		switch (mCurrentMonitoredDirection) {
		case CLOCKWISE:
			mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
		break;
		case ANTICLOCKWISE:
			mCurrentMonitoredDirection = Direction.CLOCKWISE;
		break;
		default:
		break;
		}
		
	}
	
	/**
	 * Uses screen coordinates, where y grows downward. In each quarter one set of moves counts as
	 * clockwise and the opposite set as anticlockwise; the two tests never both match, and moves
	 * matching neither return null.
	 */
	private Direction getMoveDirection(Quarter quarter, float x, float y) {
		
		Direction direction = null;
		if(x == mEvX && y == mEvY) {
			direction = Direction.STILL;
		} else {
			switch (quarter) {
			case FIRST:
				if( x>=mEvX && y<mEvY || x>mEvX && y<=mEvY ) {
					direction = Direction.CLOCKWISE;
				}
				if( x<=mEvX && y>mEvY || x<mEvX && y>=mEvY ) {
					direction = Direction.ANTICLOCKWISE;
				}
			break;
			case SECOND:
				if(  x>=mEvX && y>mEvY || x>mEvX && y>=mEvY) {
					direction = Direction.CLOCKWISE;
				}
				if(  x<=mEvX && y<mEvY || x<mEvX && y<=mEvY) {
					direction = Direction.ANTICLOCKWISE;
				}
			break;
			case THIRD:
				if(  x<=mEvX && y>mEvY || x<mEvX && y>=mEvY) {
					direction = Direction.CLOCKWISE;
				}
				if(  x>=mEvX && y<mEvY || x>mEvX && y<=mEvY) {
					direction = Direction.ANTICLOCKWISE;
				}
			break;
			case FOURTH:
				if(  x<=mEvX && y<mEvY || x<mEvX && y<=mEvY) {
					direction = Direction.CLOCKWISE;
				}
				if(  x>=mEvX && y>mEvY || x>mEvX && y>=mEvY) {
					direction = Direction.ANTICLOCKWISE;
				}
			break;
			default:
			break;
			}
			// The stored point moves on only for real movement, including moves whose direction is
			// null.
			mEvX = x;
			mEvY = y;
		}
		return direction;
	}
	
	/**
	 * The tests run in order and later ones override earlier, so every point gets a quarter: the
	 * exact centre and points straight above it fall in SECOND, and points straight below or left
	 * of it in FOURTH.
	 */
	private QuarterParams getQuarter(float x, float y) {
		QuarterParams quarter = null;
		if( x<mCx && y<mCy ) {
			quarter = mQuarters.get(Quarter.FIRST);
		}
		if( x<=mCx && y>=mCy ) {
			quarter = mQuarters.get(Quarter.FOURTH);
		}
		if( x>mCx && y>mCy ) {
			quarter = mQuarters.get(Quarter.THIRD);
		}
		if( x>=mCx && y<=mCy ) {
			quarter = mQuarters.get(Quarter.SECOND);
		}
		return quarter;
	}
	
	private HashSet<Integer> initSoundedValsSet(int minVal,int maxVal,int step) {
		HashSet<Integer> set = new HashSet<Integer>();
		// Inclusive of maxVal, so 100 is added as well as 0.
		for(int i=minVal; i<=maxVal; i+= step) {
			set.add(i);
		}
		return set;
	}
	private void initBitmaps() {
		Bitmap mask =BitmapFactory.decodeResource(mContext.getResources(), mMaskBitmapId);
		mask = scaleImage(mask);
		// The mask is turned into an alpha-only bitmap so it is drawn through mBigPaint's shader.
		mMaskBitmap = convertAlphaMaskBitmap(mask);
		Log.d(TAG,"MaskBitmap height:"+mMaskBitmap.getHeight()+"  width:"+mMaskBitmap.getWidth());
		
		createBigScaleRotatorBitmap();
		createSmallScaleRotatorBitmap();
		createBigScaleRotatorGlassBitmap();
		createBigScaleRotatorDarkGlassBitmap();
		createWheelWrapperBitmap();
	}
	
	/**
	 * Scale applied to every loaded image; it must be set by setDisplayMetrics before initBitmaps
	 * runs.
	 */
	private float imageScale = 1f;
	
	private Bitmap scaleImage(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()*imageScale), Math.round(bitmap.getHeight()*imageScale), false);
	}

	private void createSmallScaleRotatorBitmap() {
		mSmallScaleRotatorBitmap = BitmapFactory.decodeResource(mContext.getResources(),mSmallScaleRotatorBitmapId);
		mSmallScaleRotatorBitmap = scaleImage(mSmallScaleRotatorBitmap);
				
		Bitmap tempBitmap = Bitmap.createBitmap(mSmallScaleRotatorBitmap.getWidth(), mSmallScaleRotatorBitmap.getHeight(), Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(tempBitmap);
		tempCanvas.drawBitmap(mSmallScaleRotatorBitmap, 0, 0, null);
	}

	private Bitmap createBigScaleRotatorBitmap() {
		
		mBigScaleRotatorBitmap = BitmapFactory.decodeResource(mContext.getResources(),mBigScaleRotatorBitmapId);
		mBigScaleRotatorBitmap = scaleImage(mBigScaleRotatorBitmap);
		
		Log.d(TAG,"createBigScaleRotatorBitmap height:"+mBigScaleRotatorBitmap.getHeight()+"  width:"+mBigScaleRotatorBitmap.getWidth());
		
		// Clamp mode repeats edge pixels where the moved shader leaves the bitmap's area.
		Shader shader = new BitmapShader(mBigScaleRotatorBitmap, TileMode.CLAMP, TileMode.CLAMP);
		mBigPaint.setShader(shader);
		return mBigScaleRotatorBitmap;
	}
	
	private void createBigScaleRotatorGlassBitmap() {
		mBigScaleRotatorGlassBitmap = BitmapFactory.decodeResource(mContext.getResources(), mBigScaleRotatorGlassBitmapId);
		mBigScaleRotatorGlassBitmap = scaleImage(mBigScaleRotatorGlassBitmap);
		
		convertAlphaMaskBitmap(mBigScaleRotatorGlassBitmap);
	}
	
	private void createBigScaleRotatorDarkGlassBitmap() {
		mBigScaleRotatorDarkGlassBitmap = BitmapFactory.decodeResource(mContext.getResources(), mBigScaleRotatorDarkGlassBitmapId);
		mBigScaleRotatorDarkGlassBitmap = scaleImage(mBigScaleRotatorDarkGlassBitmap);
		convertAlphaMaskBitmap(mBigScaleRotatorDarkGlassBitmap);
	}
	
	private void createWheelWrapperBitmap() {
		mWheelWrapperBitmap = BitmapFactory.decodeResource(mContext.getResources(), mWheelWrapperBitmapId);
		mWheelWrapperBitmap = scaleImage(mWheelWrapperBitmap);
	}
	
	private Bitmap convertAlphaMaskBitmap(Bitmap b) {
	    
		// Drawing the source into an ALPHA_8 bitmap keeps only its alpha channel.
		Bitmap mask = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Config.ALPHA_8);
	    Canvas canvas = new Canvas(mask);
	    canvas.drawBitmap(b, 0, 0, null);
	    
	    return mask;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.v(TAG, "onLayout:left:"+left+" top:"+top+" right:"+right+" bottom:"+bottom);
		
		// The centre is taken from the view's own size, so all touch and drawing maths is in view
		// coordinates.
		mCx = (right-left)/2;
		mCy = (bottom-top)/2;
		
		Log.d(TAG, "onLayout: cx:"+mCx+" cy:"+mCy);
		
		int parentWidth = ((View)getParent()).getWidth();
		int parentHeight = ((View)getParent()).getHeight();
		Log.d(TAG, "onLayout: parent height:"+parentHeight+" parent width:"+parentWidth);
		
		mDisplayOffsetX = mDisplayWidth - parentWidth;
		mDisplayOffsetY = mDisplayHeight - parentHeight;
		
		Log.d(TAG, "setDisplayMetrics: offsetX:"+mDisplayOffsetX+" offsetY:"+mDisplayOffsetY);
		
		// Quarter objects are rebuilt on each layout to use the new centre.
		initQuartersParams(mCx, mCy);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mMeasuredHeight = getMeasuredHeight();
		int mMeasuredWidth = getMeasuredWidth();
		Log.d(TAG, "onMeasure: mWidth:"+mMeasuredWidth+" mHeight:"+mMeasuredHeight);
	}
	
	@SuppressWarnings("deprecation")
	private void initSoundPool() {
		// Click and code-entered sounds play on the music stream; ids returned by load are kept
		// for play.
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });
		
		mSoundClickId = mSoundPool.load(mContext, R.raw.safe_click, 1);
		mSoundCodeEnteredId = mSoundPool.load(mContext, R.raw.safe_code_entered, 1);
	}
	
	public void setDisplayMetrics(int width, int height) {
		this.mDisplayWidth = width;
		this.mDisplayHeight = height;
		
		// init imageScale
		if(width<720) {
			// Below a width of 720 the wheel is scaled to 80% of the screen width; for width 480,
			// 0.8 * 480 / 546 gives about 0.70, so a 546-pixel wheel becomes about 384 pixels.
			imageScale = 0.80f*width/WHEEL_SIZE;
		} else {
			imageScale = 1f;
		}
		
		// Bitmaps are loaded here, so this must run before the view first draws.
		initBitmaps();
	}
	
	public void setUseForceRotation(boolean val) {
		this.mUseForceRotation = val;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A pool released by an earlier detach is built again.
		if (mSoundPool == null && !isInEditMode()) {
			initSoundPool();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    Log.v(TAG, "onDetachedFromWindow: Stopping timer");
	    if (mSoundPool != null) {
	        // Frees the loaded sounds; the null keeps later play calls from reaching a released
	        // pool.
	        mSoundPool.release();
	        mSoundPool = null;
	    }
	    super.onDetachedFromWindow();
	}
}
