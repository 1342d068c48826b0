/*
 * Turns an image into a dial that the user rotates by dragging a finger around its centre. Touch
 * points are sorted into quarters around the centre, and only clockwise movement is followed. Each
 * step's angle change rotates the image matrix and lowers a scale value from 100 toward 0, and
 * crossings of tick values are logged. Lifting the finger launches the Stopper with the current
 * time. When the handler runs, the truncated angle within the current quarter goes to the
 * PasswordManager, if one is set, and the angle resets.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import galvorix.lockscreenapp.manager.PasswordManager;
import galvorix.lockscreenapp.util.Stopper;

import java.util.ArrayList;

public class RotatedImageView extends ImageView {
	private static final String TAG = RotatedImageView.class.getSimpleName();

	private enum Quarter {
		FIRST, SECOND, THIRD, FOURTH
	}

	private enum Direction {
		CLOCKWISE, ANTICLOCKWISE
	}

	/**
	 * Degrees in a full turn; the total angle wraps to 0 when it reaches this.
	 */
	private final float mMaxAngleValue = 360;
	/**
	 * Scale value at the last accepted move, falling from mMaxScaleValue as the dial turns
	 * clockwise.
	 */
	private float mCurrentValue = 0;
	/**
	 * Angle of the last point within its quarter, from 0 to 90 degrees.
	 */
	private float mCurrentAngle = 0;
	private int mCurrentIntValue = -1;
	/**
	 * Clockwise degrees accumulated since the last full turn.
	 */
	private float mCurrentTotalAngle = 0;
	/**
	 * View centre, set in onLayout and zero until the first layout.
	 */
	private float mCx, mCy;
	/**
	 * Previous touch point, which getMoveDirection compares against.
	 */
	private float mEvX = 0, mEvY = 0;
	private float mScaleAngleStep;
	private Quarter mCurrentQuarter;
	private Direction mCurrentMonitoredDirection;
	private int mMaxScaleValue;
	private int mScaleValueStep;
	private int mScaleValueDivider;
	private Stopper mStopper;
	Matrix mMatrix;

	private ArrayList<Integer> mScaleValues;
	private Context mContext;
	private Handler mTimeExpiredHandler;
	private PasswordManager mPasswordManager;
	private boolean mIsSetupped = false;
	private int mWidth;
	private int mHeight;

	/**
	 * With 100 and 10, each value unit is 3.6 degrees and the ticks are 0, 10, up to 100; the step
	 * uses integer division, so 100 and 3 give ticks 0, 33, 66 and 99, and the divider must be
	 * non-zero.
	 */
	public void initScale(int maxvalue, int divider) {
		mMaxScaleValue = maxvalue;
		mScaleValueDivider = divider;
		mScaleAngleStep = mMaxAngleValue / mMaxScaleValue;
		mScaleValueStep = mMaxScaleValue / mScaleValueDivider;
		mScaleValues = new ArrayList<Integer>();
		for (int i = 0; i <= mScaleValueDivider; i++) {
			mScaleValues.add(i * mScaleValueStep);
			Log.v(TAG,
					"scale value:"
							+ String.valueOf(mScaleValues
									.get(mScaleValues.size() - 1)));
		}
		// Only clockwise movement is followed, so the value starts at the top of the scale and
		// falls as the dial turns.
		mCurrentMonitoredDirection = Direction.CLOCKWISE;
		if (mCurrentMonitoredDirection == Direction.CLOCKWISE)
			mCurrentValue = mMaxScaleValue;
		mIsSetupped = true;
	}

	public void setPasswordManager(PasswordManager pm) {
		mPasswordManager = pm;
	}

	public RotatedImageView(Context context) {
		super(context);
		build(context);
	}

	public RotatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public RotatedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}

	private void build(Context context) {
		if (isInEditMode())
			return;
		mContext = context;
		// The default scale is set before the touch listener is attached, so mIsSetupped is
		// already true when touches arrive.
		initScale(100, 10);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		// The handler is bound to the constructing thread's looper; returning false lets the
		// handler's own handleMessage run as well.
		mTimeExpiredHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (mPasswordManager != null)
					mPasswordManager.sendPasswordItem((int) mCurrentAngle);
				mCurrentAngle = 0;
				return false;
			}
		});
		mStopper = new Stopper(mTimeExpiredHandler);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mIsSetupped)
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "OnTouchListener:ACTION_DOWN");
						// A new touch releases the Stopper launched by the previous lift.
						mStopper.release();
						mEvX = event.getX();
						mEvY = event.getY();
						// The quarter must be set first because calcAngle measures within
						// mCurrentQuarter.
						mCurrentQuarter = getQuater(mEvX, mEvY);
						mCurrentAngle = (float) calcAngle(mEvX, mEvY);
						Log.d(TAG, "OnTouchListener:ACTION_DOWN.start Quater:"
								+ mCurrentQuarter.name());
						Log.d(TAG, "OnTouchListener:ACTION_DOWN.start Angle:"
								+ mCurrentAngle);
						break;
					case MotionEvent.ACTION_MOVE:
						float evx = event.getX();
						float evy = event.getY();

						Quarter currentQuarter = getQuater(evx, evy);
						// This call also stores the point as the previous one, even when the move
						// is then ignored.
						Direction moveDirection = getMoveDirection(
								currentQuarter, evx, evy);
						// Moves that are anticlockwise, or that fit neither diagonal (null
						// direction), leave the dial untouched.
						if (moveDirection == mCurrentMonitoredDirection) {
							// Each quarter measures from 0 at its own starting edge, so entering a
							// new quarter restarts there; moving from 85 in FIRST to 5 in SECOND
							// adds 5 degrees.
							if (currentQuarter != mCurrentQuarter) {
								mCurrentAngle = 0;
								mCurrentQuarter = currentQuarter;
							}
							float tempAngle = (float) calcAngle(evx, evy);
							float deltaAngle = tempAngle - mCurrentAngle;
							mCurrentTotalAngle += deltaAngle;
							// After a full turn, the total and the value restart at the top of the
							// scale.
							if (mCurrentTotalAngle >= mMaxAngleValue) {
								mCurrentTotalAngle = 0;
								mCurrentValue = mMaxScaleValue;
							}
							// Maps the total angle back to the scale: 36 degrees gives 100 - 36 /
							// 3.6 = 90.
							float newScaleValue = (float) mMaxScaleValue
									- mCurrentTotalAngle / mScaleAngleStep;

							// A tick lying between the previous and new value counts as passed;
							// moving from 90.5 to 89.8 passes 90.
							int fringeValue = isFringeValuePassed(
									mCurrentValue, newScaleValue, mScaleValues);
							if (fringeValue != -1) {
								mCurrentIntValue = fringeValue;
								Log.d(TAG,
										"OnTouchListener:ACTION_MOVE.current INTValue:"
												+ mCurrentIntValue);
								playSound();
							}

							// A positive delta turns the matrix clockwise around the centre.
							rotate(deltaAngle);
							mCurrentValue = newScaleValue;
							mCurrentAngle = tempAngle;
						}
						break;
					case MotionEvent.ACTION_UP:
						Log.d(TAG, "OnTouchListener:ACTION_UP");
						mStopper.launch(System.currentTimeMillis());
						break;
					}
				return true;
			}
		});
	}

	/**
	 * Returns the first tick, in ascending order, lying between the two values inclusive in either
	 * order, or -1 when none does; the top tick is reported as 0, the same dial position.
	 */
	private int isFringeValuePassed(float startValue, float currentValue,
			ArrayList<Integer> fringeValueArray) {
		int retValue = -1;
		for (int i = 0; i < fringeValueArray.size(); i++) {
			if ((fringeValueArray.get(i) >= startValue && fringeValueArray
					.get(i) <= currentValue)
					|| (fringeValueArray.get(i) <= startValue && fringeValueArray
							.get(i) >= currentValue)) {
				retValue = fringeValueArray.get(i);
				break;
			}
		}
		if (retValue == mMaxScaleValue)
			retValue = 0;
		return retValue;
	}

	private void playSound() {
	}

	@SuppressWarnings("unused")
	private void revertMonitoredDirection() {
		switch (mCurrentMonitoredDirection) {
		case ANTICLOCKWISE:
			mCurrentMonitoredDirection = Direction.CLOCKWISE;
			break;
		case CLOCKWISE:
			mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
			break;
		}
	}

	/**
	 * Determines the move direction from the previous touch point to the new
	 * one within the given quarter, and stores the new point as the previous.
	 */
	private Direction getMoveDirection(Quarter quater, float evx, float evy) {
		// Stays null when the move fits neither diagonal for the quarter, such as a purely
		// horizontal move.
		Direction direction = null;
		switch (quater) {
		// Screen y grows downward, so in the top-left quarter a move right and up goes clockwise.
		case FIRST:
			if (evx > mEvX && evy < mEvY)
				direction = Direction.CLOCKWISE;
			if (evx < mEvX && evy > mEvY)
				direction = Direction.ANTICLOCKWISE;
			break;
		case SECOND:
			if (evx > mEvX && evy > mEvY)
				direction = Direction.CLOCKWISE;
			if (evx < mEvX && evy < mEvY)
				direction = Direction.ANTICLOCKWISE;
			break;
		case THIRD:
			if (evx < mEvX && evy > mEvY)
				direction = Direction.CLOCKWISE;
			if (evx > mEvX && evy < mEvY)
				direction = Direction.ANTICLOCKWISE;
			break;
		case FOURTH:
			if (evx < mEvX && evy < mEvY)
				direction = Direction.CLOCKWISE;
			if (evx > mEvX && evy > mEvY)
				direction = Direction.ANTICLOCKWISE;
			break;
		}
		mEvX = evx;
		mEvY = evy;
		return direction;
	}

	/**
	 * 
	 * @param evx
	 * @param evy
	 * @return quarter of the point relative to the view centre: FIRST top
	 *         left, SECOND top right, THIRD bottom right, FOURTH bottom left
	 */
	private Quarter getQuater(float evx, float evy) {
		Quarter quater;
		quater = null;
		// Later checks win on shared edges: a point on either axis through the centre falls to
		// FOURTH or SECOND, and the centre itself to SECOND.
		if (evx < mCx && evy < mCy)
			quater = Quarter.FIRST;
		if (evx <= mCx && evy >= mCy)
			quater = Quarter.FOURTH;
		if (evx > mCx && evy > mCy)
			quater = Quarter.THIRD;
		if (evx >= mCx && evy <= mCy)
			quater = Quarter.SECOND;
		return quater;
	}

	/**
	 * 
	 * @param evx
	 * @param evy
	 * @return angle in degrees of the point within the current quarter,
	 *         measured around the view centre
	 */
	private double calcAngle(float evx, float evy) {
		float adjacentSide, opposingSide;
		adjacentSide = opposingSide = 0;
		// The sides are chosen so that in every quarter the angle rises from 0 to 90 going
		// clockwise; in FIRST it is 0 left of the centre and 90 straight above.
		switch (mCurrentQuarter) {
		case FIRST:
			adjacentSide = mCx - evx;
			opposingSide = mCy - evy;
			break;
		case SECOND:
			adjacentSide = mCy - evy;
			opposingSide = evx - mCx;
			break;
		case THIRD:
			adjacentSide = evx - mCx;
			opposingSide = evy - mCy;
			break;
		case FOURTH:
			adjacentSide = evy - mCy;
			opposingSide = mCx - evx;
			break;
		}
		// For a point inside mCurrentQuarter both sides are non-negative, so atan2 gives a result
		// between 0 and 90 degrees.
		return Math.toDegrees(Math.atan2(opposingSide, adjacentSide));
	}

	@SuppressWarnings("unused")
	private void stopListening() {
	}

	private void rotate(float newAngle) {
		// postRotate adds to the existing matrix, so successive deltas build up the dial's total
		// rotation.
		mMatrix.postRotate(newAngle, mCx, mCy);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.v(TAG, "onLayout:left:" + left + " top:" + top + " right:" + right
				+ " bottom:" + bottom);
		mWidth = right - left;
		mHeight = bottom - top;
		Log.d(TAG, "onLayout: width:" + mWidth + " height:" + mHeight);
		// Halving happens in integers before the cast, so a width of 301 gives 150.0.
		mCx = (float) (mWidth / 2);
		mCy = (float) (mHeight / 2);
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
		// Releases the Stopper when the view leaves the window, as a new touch does.
		mStopper.release();
		super.onDetachedFromWindow();
	}
}
