/*
 * Draws a rotatable dial wheel and turns finger drags around its center into readings on a 0–100
 * scale with marks every 10 units. Each touch move inside the wheel is sorted into a screen
 * quarter and checked against the turning direction the view expects. Its angle gain is added to a
 * running total, which onDraw uses to rotate the wheel bitmap. When the reading crosses a mark,
 * that mark is kept. Lifting the finger reports the mark through SafeRotatorListener, hands the
 * current time to a Stopper and flips the direction the next drag must follow, while messages
 * reaching the Stopper's handler are forwarded as onTimeExpired.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.Stopper;

import java.util.ArrayList;

public class SafeRotatorView extends View {

	private static final String TAG = SafeRotatorView.class.getSimpleName(); 
	private Bitmap mMaskBitmap;
	private SafeRotatorListener mListener;
	private float mCx;
	private float mCy;
	private int mWidth;
	private int mHeight;
	private float mEvX;
	private float mEvY;
	/**
	 * Angle of the last touch point inside its quarter, as measured by calcAngle: 0 at the edge
	 * where clockwise motion enters the quarter, 90 at the edge where it leaves.
	 */
	private float mCurrentQuaterAngle;
	/**
	 * Signed degrees gained by the latest accepted move; positive when turning clockwise.
	 */
	private float mCurrentAngleOffset;
	private boolean mIsSetupped;
	/**
	 * Degrees per scale unit: 360/100 = 3.6 with the scale set up in build.
	 */
	private float mScaleAngleStep;
	private static enum Direction {
		CLOCKWISE,
		ANTICLOCKWISE
 	}
	private Direction mCurrentMonitoredDirection;
	private static enum Quarter {
		FIRST,
		SECOND,
		THIRD,
		FOURTH
 	}
	private Quarter mCurrentQuarter;
	/**
	 * Float reading before the current move; it is compared with the new reading to find crossed
	 * marks.
	 */
	private float mCurrentValue;
	private int mScaleValueStep;
	private int mMaxScaleValue;
	private final float mMaxAngleValue = 360;
	private int mScaleValueDivider;
	private Handler mTimeExpiredHandler;
	private Stopper mStopper;
	private ArrayList<Integer> mScaleValues;
	/**
	 * Last mark crossed, with 100 reported as 0; it is -1 until the first crossing and is not
	 * cleared on finger-up.
	 */
	private int mCurrentIntValue;
	private int mMaskBitmapId = R.drawable.glass_mask;
	private int mBigScaleRotatorBitmapId = R.drawable.wheel_big;
	private Bitmap mBigScaleRotatorBitmap;
	/**
	 * Total clockwise rotation, kept in [0, 360) by the wraps in the move handler; onDraw rotates
	 * the wheel by it.
	 */
	private float mCurrentTotalAngle;
	private Bitmap mSmallScaleRotatorBitmap;
	private int mSmallScaleRotatorBitmapId = R.drawable.wheel;
	private final Paint mBigPaint = new Paint();
	private Context mContext;
	
	public static interface SafeRotatorListener {
		void onItemEntered(int selectedNumber);
		void onTimeExpired();
		
	}

	public SafeRotatorView(Context context) {
		super(context);
		build(context);
	}

	public SafeRotatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public SafeRotatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}
	
	public void setListener(SafeRotatorListener listener) {
		this.mListener = listener;
	}
	
	private void build(Context context) {
		// Skipped in the layout editor, so there the view sets up no bitmaps, timer or touch
		// handling.
		if (!isInEditMode()) {
			mIsSetupped = false;
			mCurrentValue = 0;
			mCurrentQuaterAngle = 0;
			mCurrentAngleOffset = 0;
			mCurrentIntValue = -1;
			mCurrentTotalAngle = 0;
			this.mContext = context;
			// initScale sets mCurrentValue to the maximum and mIsSetupped to true, replacing the
			// values just assigned above.
			initScale(100, 10);
			initBitmaps();
			// Forwards any message the Stopper posts to the listener as a time-out; returning
			// false lets the Handler's own handleMessage run as well.
			mTimeExpiredHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if(mListener!=null) {
						mListener.onTimeExpired();
					}		
					return false;
				}
				
			});
			
			mStopper = new Stopper(mTimeExpiredHandler);
			mStopper.setLimitInterval(7000);
			
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Until the scale is set up, every event is swallowed without effect.
					if (mIsSetupped) {
						float evx;
						float evy;
						Direction direction;
						Quarter quater;
						float newValue;
						float newAngle;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Log.d(TAG, "OnTouchListener:ACTION_DOWN");
							mStopper.release();
							mEvX = event.getX();
							mEvY=  event.getY();
							// The quarter must be stored before calcAngle runs, because calcAngle
							// measures against mCurrentQuarter.
							mCurrentQuarter  = getQuater(mEvX, mEvY);
							mCurrentQuaterAngle = (float) calcAngle(mEvX, mEvY);
							Log.d(TAG, "OnTouchListener:ACTION_DOWN.start Quater:"+ mCurrentQuarter.name());
							Log.d(TAG, "OnTouchListener:ACTION_DOWN.start Angle:"+ mCurrentQuaterAngle);
							break;
						case MotionEvent.ACTION_MOVE:
							evx = event.getX();
							evy = event.getY();
							// Drags outside the small wheel's circle are ignored and leave
							// mEvX/mEvY at the last point inside it.
							if (isPointInCircle(evx, evy)) {
								quater = getQuater(evx, evy);
								
								direction = getMoveDirection(quater, evx, evy);
								// A move against the monitored direction, or one getMoveDirection
								// cannot classify (null), is dropped, although mEvX/mEvY have
								// already moved on.
								if (direction == mCurrentMonitoredDirection) {
									// Entering a new quarter restarts the quarter angle at the
									// edge just crossed, so the offset counts only the part inside
									// the new quarter. Example: clockwise from FIRST at 85 into
									// SECOND at 3 gives an offset of 3, not 3 - 85.
									if (quater != mCurrentQuarter) {
										if(mCurrentMonitoredDirection == Direction.CLOCKWISE) {
											mCurrentQuaterAngle = 0;
										} else {
											mCurrentQuaterAngle = 90;
										}
										mCurrentQuarter = quater;
									}
									newAngle = (float) calcAngle(evx, evy); 
									mCurrentAngleOffset = newAngle - mCurrentQuaterAngle;
									
									mCurrentQuaterAngle = newAngle;
									mCurrentTotalAngle += mCurrentAngleOffset; 
									// A full turn resets the total to 0 and the previous reading
									// to 100, so the next mark check starts from the top mark.
									if (mCurrentTotalAngle>=mMaxAngleValue) {
										mCurrentTotalAngle = 0;
										mCurrentValue = mMaxScaleValue;
									}
									// Turning back anticlockwise past the top wraps the other way:
									// the value starts again from 0, so mark 0 is hit and the
									// marks after it are reported.
									if (mCurrentTotalAngle<0) {
										mCurrentTotalAngle += mMaxAngleValue;
										mCurrentValue = 0;
									}
									// Clockwise turning lowers the reading: a total of 90 gives
									// 100 - 90/3.6 = 75, and a total of 180 gives 50.
									newValue =  mMaxScaleValue - mCurrentTotalAngle/mScaleAngleStep;
									
									// Example: the total goes from 100 to 110 degrees and the
									// reading from 72.2 to 69.4, so mark 70 lies between them and
									// becomes the current number.
									int currentIntValue =  isFringeValuePassed(mCurrentValue, newValue, mScaleValues);
									if( currentIntValue != -1) {
										mCurrentIntValue =  currentIntValue;
										Log.d(TAG, "OnTouchListener:ACTION_MOVE.current INTValue:"+ mCurrentIntValue );
										playSound();
									}
									mCurrentValue = newValue; 
									invalidate();
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							Log.d(TAG, "OnTouchListener:ACTION_UP");
							if (mListener != null) {
								// Reports the last crossed mark even if this drag crossed none, or
								// -1 if no mark has ever been crossed.
								mListener.onItemEntered(mCurrentIntValue);
							}
							mStopper.launch(System.currentTimeMillis());
							mCurrentQuaterAngle =0;
							// Alternates the required direction on each lift, so successive
							// numbers are entered clockwise, then anticlockwise, and so on.
							revertMonitoredDirection();
						default:
							break;
						}
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Integer division sets the mark spacing: 100/10 = 10 gives 11 marks from 0 to 100. A divider
	 * that does not divide maxValue, such as 3, gives 0, 33, 66, 99, with no mark at maxValue.
	 */
	private void initScale(int maxValue, int divider) {
		this.mMaxScaleValue = maxValue;
		this.mScaleValueDivider = divider;
		this.mScaleAngleStep = mMaxAngleValue/mMaxScaleValue;
		this.mScaleValueStep = mMaxScaleValue/mScaleValueDivider; //Steps for fringe value check
		this.mScaleValues = new ArrayList<Integer>();
		for(int i = 0; i <=mScaleValueDivider; i++) {
			mScaleValues.add(i*mScaleValueStep);
		}
		mCurrentMonitoredDirection = Direction.CLOCKWISE;
		// Clockwise turning counts down, so the reading starts at the maximum.
		if (mCurrentMonitoredDirection == Direction.CLOCKWISE) {
			mCurrentValue  =mMaxScaleValue;
		}
		mIsSetupped = true;
	}
	
	// Returns the first fringe value lying between the two values, or -1 if none was passed.
	private int isFringeValuePassed(float prevValue, float currentValue, ArrayList<Integer> fringeValueArray) {
		// Marks are tested in ascending order within the closed range between the two readings, so
		// when one move spans several marks the lowest wins.
		int res = -1;
		for (int i = 0; i < fringeValueArray.size(); i++) {					
			if ((fringeValueArray.get(i) >= prevValue) && (fringeValueArray.get(i) <= currentValue) || 
			(fringeValueArray.get(i) <= prevValue) && (fringeValueArray.get(i) >= currentValue)) {
				res = fringeValueArray.get(i);
				break;
			} 
		}
		// The top mark and 0 sit at the same dial position, so 100 is reported as 0.
		if (res == mMaxScaleValue) {
			res = 0;
		}
		return res;
	}
	
	private void playSound() {
	}

	private void revertMonitoredDirection() {
		switch (mCurrentMonitoredDirection) {
		case CLOCKWISE:
			mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
			break;
		
		case ANTICLOCKWISE:
			mCurrentMonitoredDirection = Direction.CLOCKWISE;
		default:
			break;
		}
	} 
	
	/**
	 * Within each quarter, clockwise motion has fixed signs for the x and y changes; in FIRST
	 * (top-left), for example, it goes right and up, so x grows and y shrinks. A move where either
	 * coordinate stays put, or whose signs match neither case, returns null. The point is always
	 * stored as the new previous point.
	 */
	private Direction getMoveDirection(Quarter quarter, float x, float y) {
		Direction direction = null;
		switch (quarter) {
		case FIRST:
			if ((x > mEvX) && (y < mEvY)) {
				direction =  Direction.CLOCKWISE;
			}
			if ((x < mEvX) && (y > mEvY)) {
				direction =  Direction.ANTICLOCKWISE;
			}
			break;
		case SECOND:
			if ((x > mEvX) && (y > mEvY)) {
				direction =  Direction.CLOCKWISE;
			}
			if ((x < mEvX) && (y < mEvY)) {
				direction =  Direction.ANTICLOCKWISE;
			}
			break;
		case THIRD:
			if ((x < mEvX) && (y > mEvY)) {
				direction =  Direction.CLOCKWISE;
			}
			if ((x > mEvX) && (y < mEvY)) {
				direction =  Direction.ANTICLOCKWISE;
			}
			break;
		case FOURTH:
			if ((x < mEvX) && (y < mEvY)) {
				direction =  Direction.CLOCKWISE;
			}
			if ((x > mEvX) && (y > mEvY)) {
				direction =  Direction.ANTICLOCKWISE;
			}
			break;
		default:
			break;
		}
		mEvX = x;
		mEvY = y;
		return direction;
	}
	
	/**
	 * Screen y grows downward: FIRST is top-left, SECOND top-right, THIRD bottom-right, FOURTH
	 * bottom-left. Later checks win on shared edges: a point on either axis through the center
	 * falls to FOURTH or SECOND, and the center itself to SECOND.
	 */
	private Quarter getQuater(float x, float y) {
		Quarter quarter = null;
		if ((x<mCx) && (y<mCy)) {
			quarter =  Quarter.FIRST;
		}
		if ((x<=mCx) && (y>=mCy)) {
			quarter =  Quarter.FOURTH;
		}
		if ((x>mCx) && (y>mCy)) {
			quarter =  Quarter.THIRD;
		}
		if ((x>=mCx) && (y<=mCy)) {
			quarter =  Quarter.SECOND;
		}
		return quarter;
	}

	/**
	 * Returns 0 to 90 degrees, measured clockwise from the quarter's starting edge: left for
	 * FIRST, top for SECOND, right for THIRD and bottom for FOURTH. In FIRST, a point straight
	 * left of the center gives atan2(0, d) = 0 and one straight above gives 90. The angle uses
	 * mCurrentQuarter, not the quarter of (x, y).
	 */
	private double calcAngle(float x, float y) {
		float adjacentSide = 0;
		float oposingSide = 0;
		switch (mCurrentQuarter) {
		case FIRST:
			adjacentSide = mCx - x;
			oposingSide = mCy - y;
			break;
		case FOURTH:
			adjacentSide = y - mCy;
			oposingSide = mCx -x;
			break;
		case THIRD:
			adjacentSide = x - mCx;
			oposingSide = y - mCy;
			break;
		case SECOND:
			adjacentSide = mCy -y;
			oposingSide = x - mCx;
			break;
		default:
			break;
		}
		return Math.toDegrees(Math.atan2(oposingSide, adjacentSide));
	}
	
	private boolean isPointInCircle(float x, float y) {
		boolean res = false;
		// The int radius term evaluates left to right as ((w/2)*w)/2; a wheel 200 pixels wide
		// gives 10000, a radius of 100.
		if (((x - mCx)*(x - mCx) + (y - mCy)*(y - mCy)) <=
			mSmallScaleRotatorBitmap.getWidth()/2*mSmallScaleRotatorBitmap.getWidth()/2){
			res = true;
		}
		
		return res;
	}

	/**
	 * Needs mContext, which build sets first.
	 */
	private void initBitmaps() {
	    Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), mMaskBitmapId);
	    mMaskBitmap = convertAlphaMaskBitmap(mask);	
        createBigScaleRotatorBitmap();
        createSmallScaleRotatorBitmap();
	}

	private void createSmallScaleRotatorBitmap() {
		// This decoded wheel is the one onDraw rotates and isPointInCircle uses for the touch
		// radius.
		mSmallScaleRotatorBitmap = BitmapFactory.decodeResource(mContext.getResources(), mSmallScaleRotatorBitmapId);
		Bitmap bitmap = Bitmap.createBitmap(mSmallScaleRotatorBitmap.getWidth(), mSmallScaleRotatorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    canvas.drawBitmap(mSmallScaleRotatorBitmap, 0.0f, 0.0f, null);
	}

	private Bitmap createBigScaleRotatorBitmap() {
	    mBigScaleRotatorBitmap = BitmapFactory.decodeResource(mContext.getResources(), mBigScaleRotatorBitmapId);
	    Bitmap bitmap = Bitmap.createBitmap(mBigScaleRotatorBitmap.getWidth(), mBigScaleRotatorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    BitmapShader shader;
	    // Puts the big wheel into a clamped shader on mBigPaint.
	    shader = new BitmapShader (mBigScaleRotatorBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	    mBigPaint.setShader(shader);
	    canvas.drawBitmap(mBigScaleRotatorBitmap, 0, 0, null);
	    return mBigScaleRotatorBitmap;
	}

	private Bitmap convertAlphaMaskBitmap(Bitmap b) {
	    // ALPHA_8 keeps only the alpha channel of the source bitmap.
	    Bitmap mask = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
	    Canvas canvas = new Canvas(mask);
	    canvas.drawBitmap(b, 0,0,null);
	    return mask;
	}

	@Override
	protected void onDraw(Canvas canvas) {	    
	    canvas.save();
	    // Positive angles rotate the canvas clockwise about the view center, so the wheel turns
	    // the same way as the accepted drags.
	    canvas.rotate(mCurrentTotalAngle, mCx,mCy);
	    canvas.drawBitmap(mSmallScaleRotatorBitmap, 
	    		mCx - mSmallScaleRotatorBitmap.getWidth()/2, 
	    		mCy - mSmallScaleRotatorBitmap.getWidth()/2, 
	    		null);  
	    canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    Log.v(TAG, "onLayout:left:"+ left + " top:" + top + " right:" + right + " bottom:" + bottom);
	    mWidth = right - left;
	    mHeight = bottom - top;
	    Log.d(TAG, "onLayout: width:" +mWidth + " height:" + mHeight);
       	// Integer halving: a width of 301 puts the center at 150.
       	mCx  = mWidth/2;
        mCy = mHeight/2;
        Log.d(TAG, "onLayout: cx:" + mCx + " cy:" + mCy);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.v(TAG, "onMeasure:" + widthMeasureSpec + "," + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.v(TAG, "onDetachedFromWindow: Stopping timer");
		// Releases the Stopper when the view leaves the window.
		mStopper.release();
		super.onDetachedFromWindow();
	}
}
