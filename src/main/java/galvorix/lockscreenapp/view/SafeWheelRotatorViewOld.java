/*
 * Draws a rotary dial that the user turns by dragging a finger around its centre, and reports each
 * dialled number when the finger lifts. Touch events go through the listener installed in build. A
 * press picks a screen quarter and a start point, and each move is checked for direction and
 * turned by calcRotatingParams into an angle change. updateCurrents then folds that change into
 * the total wheel angle and the dial value, clicking as it crosses each multiple of ten. onDraw
 * rotates the wheel image by the total angle and, while a finger is down, shows an equally rotated
 * magnified scale through a masked glass; onLayout must run before touches, since it sets the
 * centre and the quarter table.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.QuarterParams;
import galvorix.lockscreenapp.util.Stopper;

import java.util.ArrayList;
import java.util.HashMap;

public class SafeWheelRotatorViewOld extends View {

    // TODO external params

    private static final String TAG = SafeWheelRotatorViewOld.class.getSimpleName();
    /**
     * Passed to SoundPool as the most streams it may play at once.
     */
    private static final int MAX_STREAMS = 100;

    /**
     * While forced rotation is on, only moves in this direction turn the wheel; it starts
     * clockwise and flips after each entered value, so successive values are dialled in
     * alternating directions.
     */
    private Direction mCurrentMonitoredDirection = Direction.CLOCKWISE;


    /**
     * One QuarterParams per screen quarter, rebuilt by onLayout around the current centre;
     * getQuarter picks one of them by touch position.
     */
    private HashMap<QuarterParams.Quarter, QuarterParams> mQuarters;
    /**
     * Quarter the finger is currently in; angles from calcAngleParams are measured from the start
     * point set on it.
     */
    private QuarterParams mCurrentQuarter;
    private Bitmap mSmallScaleRotatorBitmap;

    /**
     * updateCurrents wraps the value so that one overshoot lands back in the range above 0 up to
     * 100.
     */
    private double mMaxScaleValue = 100; // Max scale value in default equipment
    private double mMinScaleValue = 0; // Min scale value in default equipment

    /**
     * Bounds for wrapping mTotalWheelAngle back by one full turn.
     */
    private double mMaxAngleValue = 360; // 360 degrees
    private double mMinAngleValue = -360; // -360 degrees

    /**
     * Angle turned since the start point in the current quarter, as last returned by
     * calcAngleParams; cleared on each press and each quarter change.
     */
    private double mWheelAngle = 0;
    /**
     * Running sum of every offset passed to updateCurrents; onDraw rotates both the wheel and the
     * magnified scale by it.
     */
    private double mTotalWheelAngle = 0;
    /**
     * Start angle of the quarter first pressed, added to the total angle when the value is
     * derived.
     */
    private double mStartAngle = 0;

    private double mCurrentValue = 0;
    /**
     * Degrees per scale unit: 360 / 100 = 3.6, so a 36 degree turn moves the value by 10.
     */
    private float stepByAngle = 3.6f;
    private Stopper mBlinkingStopper;
    /**
     * Dial centre in view coordinates, set by onLayout and matching the coordinates of
     * MotionEvent.getX and getY.
     */
    private float mCx;
    private float mCy;
    /**
     * Previous touch point; getMoveDirection compares each move against it and then overwrites it.
     */
    private float mEvX;
    private float mEvY;

    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * Display size minus parent size, computed in onLayout; the vertical one shifts the magnified
     * scale in onDraw.
     */
    private int mDisplayOffsetX = 0;
    private int mDisplayOffsetY = 0;

    private int mWidth;
    private int mHeight;
    private Bitmap mBigScaleRotatorBitmap;

    private int mMaskBitmapId = R.drawable.glass_mask;
    private int mBackgroundBitmapId = R.drawable.safe_background;

    private int mBigScaleRotatorBitmapId = R.drawable.wheel_big;

    private int mBigScaleRotatorGlassBitmapId = R.drawable.glass;

    private int mBigScaleRotatorDarkGlassBitmapId = R.drawable.dark_glass;

    private int mWheelWrapperBitmapId = R.drawable.wheel_wrapper;

    private Bitmap mBigScaleRotatorGlassBitmap;
    private Bitmap mBigScaleRotatorDarkGlassBitmap;
    /**
     * Set when a value is entered and cleared by the blink handler; picks the dark glass in
     * onDraw.
     */
    private boolean isDarkGlassFlag;

    private boolean mUseForceRotation = true;

    private Context mContext;

    private Bitmap mBackgroundBitmap;

    private Matrix mBigBitmapMatrix = new Matrix();

    private SafeWheelRotatorListener mListener;

    private Bitmap mMaskBitmap;
    private ArrayList<Integer> mSoundedVals;
    private boolean mOpposingDirectionFlag;

    private int mSmallScaleRotatorBitmapId = R.drawable.wheel;
    private SoundPool mSoundPool;

    // TODO sounds vals params
    private int mSoundClickId;
    private int mSoundCodeEnteredId;
    /**
     * True from a press until its first move; a release enters a value only when it is false.
     */
    private boolean mSingleTapFlag = true;
    private Bitmap mWheelWrapperBitmap;

    /**
     * True while a finger is down; onDraw draws the magnified scale and glass only then.
     */
    private boolean mMagnifyingGlassVisibility = false;
    /**
     * Its shader is the big wheel bitmap, so drawing the alpha mask with it shows the scale only
     * where the mask is opaque.
     */
    private final Paint mBigPaint = new Paint();

    /**
     * Each constructor starts with no listener and runs build.
     */
    public SafeWheelRotatorViewOld(Context context) {
        super(context);
        mListener = null;
        build(context);
    }

    public SafeWheelRotatorViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListener = null;
        build(context);
    }

    public SafeWheelRotatorViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mListener = null;
        build(context);
    }

    /**
     * ACTION_UP after a drag calls the listener directly, so it must be set before the user can
     * dial.
     */
    public void setListener(SafeWheelRotatorListener listener) {
        mListener = listener;
    }

    public interface SafeWheelRotatorListener {

        /**
         * Receives the value rounded by getApproximatedInt: a multiple of 10 from 0 to 90, or -1.
         */
        void onItemEntered(long integer);

        void onTimeExpired();
    }

    private enum Direction {

        CLOCKWISE,
        ANTICLOCKWISE
    }

    /**
     * In edit mode nothing is set up; otherwise it loads sounds and bitmaps, builds the click
     * marks and installs the blink timer and touch handling.
     */
    private void build(Context context) {

        if (!isInEditMode()) {
            mContext = context;

            initSoundPool();

            initBitmaps();
            // Marks 0, 10, ..., 100 at which updateCurrents plays a click.
            mSoundedVals = initSoundedVals(0, 100, 10);

            // Here is the code to deal with event handling

            Handler onBlinkEndHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs when the Stopper's message arrives after an entry: back to the normal
                    // glass and redraw.
                    Log.d(TAG, "Blink stopper handle message");
                    isDarkGlassFlag = false;
                    invalidate();
                    return false;
                }
            });

            mBlinkingStopper = new Stopper(onBlinkEndHandler);
            // How long the dark glass stays, in whatever unit Stopper uses.
            mBlinkingStopper.setLimitInterval(100);

            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    float curX, curY;

                    QuarterParams quarter;

                    Direction direction;

                    // The handler returns true for every event, which keeps this view receiving
                    // the rest of the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(TAG, "ACTION_DOWN");

                            mMagnifyingGlassVisibility = true;

                            mSingleTapFlag = true;

                            mEvX = event.getX();
                            mEvY = event.getY();

                            // The press point fixes the quarter, the start angle used by
                            // updateCurrents and the point the quarter measures its angle from.
                            mCurrentQuarter = getQuarter(mEvX, mEvY);
                            mStartAngle = mCurrentQuarter.startAngle;

                            mCurrentQuarter.initStartPoint(mEvX, mEvY);

                            // Offsets are taken against this value, so the previous gesture's
                            // in-quarter angle must not carry over.
                            mWheelAngle = 0;

                            break;
                        case MotionEvent.ACTION_UP:

                            mMagnifyingGlassVisibility = false;

                            // A plain tap without moves only hides the glass; only a drag enters a
                            // value.
                            if (!mSingleTapFlag) {

                                if (mSoundPool != null) {
                                    mSoundPool.play(mSoundCodeEnteredId, 1, 1, 0, 0, 1);
                                }

                                isDarkGlassFlag = true;
                                invalidate();

                                // launch blinkingStopper to reset glass picture
                                mBlinkingStopper.launch(System.currentTimeMillis());

                                // Example: a value of 87.3 is reported as 90, while 96 rounds to
                                // 100 and is reported as 0.
                                mListener.onItemEntered(getApproximatedInt(mCurrentValue));
                                mCurrentQuarter.resetParams();
                                // The next value must be dialled the other way when forced
                                // rotation is on.
                                revertMonitoredDirection();

                            }

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mMagnifyingGlassVisibility = false;
                            invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            mSingleTapFlag = false;

                            curX = event.getX();
                            curY = event.getY();
                            quarter = getQuarter(curX, curY);
                            // Direction comes from the last point, and getMoveDirection also
                            // advances that point.
                            direction = getMoveDirection(quarter.quarter, curX, curY);

                            // With forced rotation, moves the other way or with no direction are
                            // ignored, yet the last point still advances, so turning resumes from
                            // wherever the finger is.
                            if (mUseForceRotation) {
                                if (direction == mCurrentMonitoredDirection) {
                                    calcRotatingParams(quarter, curX, curY);
                                }
                            } else {
                                calcRotatingParams(quarter, curX, curY);
                            }

                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Turns a move into an angle change for updateCurrents; quarters are compared by their enum
     * names.
     */
    private void calcRotatingParams(QuarterParams quarter, float curX, float curY) {
        double lostAngle;
        double newWheelAngle, angleOffset;
        if (!quarter.quarter.toString().equals(mCurrentQuarter.quarter.toString())) {
            // Case when finger area is changed.
            // All we need is to infer appropriate currentWheelAngle value and resetting currentWheelAngle param

            if (mCurrentMonitoredDirection == Direction.CLOCKWISE) {
                // Before switching quarters, the angle not yet applied for the quarter being left
                // comes from getLostAngle, asked with 90 when the monitored direction is clockwise
                // and 0 otherwise.
                lostAngle = mCurrentQuarter.getLostAngle(90);
            } else {
                lostAngle = mCurrentQuarter.getLostAngle(0);
            }

            updateCurrents(lostAngle);

            invalidate();

            // The new quarter restarts at zero from its own start point, so the offset below
            // counts only movement inside it.
            mWheelAngle = 0;

            mCurrentQuarter.resetParams();
            mCurrentQuarter = quarter;
            mCurrentQuarter.initStartPoint(curX, curY);
        }

        newWheelAngle = mCurrentQuarter.calcAngleParams(curX, curY);

        // Only the change since the last move is added; for example a previous 20 and a new 25 add
        // 5 degrees.
        angleOffset = newWheelAngle - mWheelAngle;
        updateCurrents(angleOffset);

        mWheelAngle = newWheelAngle;

        invalidate();
    }

    private void updateCurrents(double angleOffset) {
        mTotalWheelAngle += angleOffset;
        double prevValue = mCurrentValue;

        // Example: total 36 and start 0 give 100 - 36 / 3.6 = 90. The value is derived before the
        // angle is wrapped below.
        mCurrentValue = mMaxScaleValue - (mTotalWheelAngle + mStartAngle) / stepByAngle;

        // Keeps the total within one turn; 370 becomes 10 and -365 becomes -5.
        if (mTotalWheelAngle >= mMaxAngleValue) {
            mTotalWheelAngle -= mMaxAngleValue;
        }

        if (mTotalWheelAngle <= mMinAngleValue) {
            mTotalWheelAngle = mMaxAngleValue + mTotalWheelAngle;
        }

        // Folds the value back into the range above 0 up to 100: -2 becomes 98, 0 becomes 100 and
        // 100 stays 100.
        if (mCurrentValue >= mMaxScaleValue) {
            mCurrentValue -= mMaxScaleValue;
        }

        if (mCurrentValue <= mMinScaleValue) {
            mCurrentValue = mMaxScaleValue + mCurrentValue;
        }

        // Clicks when the step crosses or touches any mark; from 91.2 to 89.7 the mark 90 lies
        // between them.
        if (isFringeValuePassed(prevValue, mCurrentValue, mSoundedVals) != -1) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundClickId, 1, 1, 0, 0, 1);
            }
        }
    }


    /**
     * Returns the dial to its starting state without touching mStartAngle, then redraws.
     */
    public void resetParams() {
        mCurrentMonitoredDirection = Direction.CLOCKWISE;
        if (mCurrentQuarter != null) {
            mCurrentQuarter.resetParams();
        }
        mWheelAngle = 0;
        mTotalWheelAngle = 0;
        mCurrentValue = 0;
        invalidate();
    }

    private void initQuartersParams(float cx, float cy) {
        mQuarters = new HashMap<>();
        mQuarters.put(QuarterParams.Quarter.FIRST, new QuarterParams(QuarterParams.Quarter.FIRST, cx, cy));
        mQuarters.put(QuarterParams.Quarter.SECOND, new QuarterParams(QuarterParams.Quarter.SECOND, cx, cy));
        mQuarters.put(QuarterParams.Quarter.THIRD, new QuarterParams(QuarterParams.Quarter.THIRD, cx, cy));
        mQuarters.put(QuarterParams.Quarter.FOURTH, new QuarterParams(QuarterParams.Quarter.FOURTH, cx, cy));
    }

    /**
     * Returns the first mark lying between the two values inclusive, in either order, or -1 if
     * none; mark 100 is mapped to 0 so it still counts as a hit. A wrap from 1.5 to 99.0 spans
     * marks 10 through 90 and returns 10.
     */
    private int isFringeValuePassed(double prevValue, double currentValue, ArrayList<Integer> fringeValueArray) {
        int res = -1;
        for (int i = 0; i < fringeValueArray.size(); i++) {

            if ((fringeValueArray.get(i) >= prevValue && fringeValueArray.get(i) <= currentValue)
                    || (fringeValueArray.get(i) <= prevValue && fringeValueArray.get(i) >= currentValue)) {

                res = fringeValueArray.get(i);
                break;
            }
        }

        if (res == mMaxScaleValue) {
            res = 0;
        }

        return res;
    }

    private void revertMonitoredDirection() {
        switch (mCurrentMonitoredDirection) {
            case CLOCKWISE:
                mCurrentMonitoredDirection = Direction.ANTICLOCKWISE;
                break;
            case ANTICLOCKWISE:
                mCurrentMonitoredDirection = Direction.CLOCKWISE;
                break;
        }
    }

    /**
     * Classifies the step from the previous point to this one. In FIRST, moving right or up is
     * clockwise and left or down anticlockwise; the two tests never both match, and a step
     * matching neither, such as right and down in FIRST or no movement, returns null.
     */
    private Direction getMoveDirection(QuarterParams.Quarter quarter, float curX, float curY) {
        Direction direction = null;

        switch (quarter) {
            case FIRST:
                if ((curX >= mEvX && curY < mEvY) || (curX > mEvX && curY <= mEvY)) {
                    direction = Direction.CLOCKWISE;
                }

                if ((curX <= mEvX && curY > mEvY) || (curX < mEvX && curY >= mEvY)) {
                    direction = Direction.ANTICLOCKWISE;
                }
                break;
            case SECOND:
                if ((curX >= mEvX && curY > mEvY) || (curX > mEvX && curY >= mEvY)) {
                    direction = Direction.CLOCKWISE;
                }

                if ((curX <= mEvX && curY < mEvY) || (curX < mEvX && curY <= mEvY)) {
                    direction = Direction.ANTICLOCKWISE;
                }

                break;
            case THIRD:
                if ((curX <= mEvX && curY > mEvY) || (curX < mEvX && curY >= mEvY)) {
                    direction = Direction.CLOCKWISE;
                }

                if ((curX >= mEvX && curY < mEvY) || (curX > mEvX && curY <= mEvY)) {
                    direction = Direction.ANTICLOCKWISE;
                }
                break;
            case FOURTH:
                if ((curX <= mEvX && curY < mEvY) || (curX < mEvX && curY <= mEvY)) {
                    direction = Direction.CLOCKWISE;
                }

                if ((curX >= mEvX && curY > mEvY) || (curX > mEvX && curY >= mEvY)) {
                    direction = Direction.ANTICLOCKWISE;
                }
                break;
        }

        // Saved so the next call compares against this point.
        mEvX = curX;
        mEvY = curY;

        return direction;
    }

    private QuarterParams getQuarter(float curX, float curY) {

        QuarterParams quarter = null;

        // In screen coordinates FIRST is top-left, SECOND top-right, THIRD bottom-right and FOURTH
        // bottom-left. Later checks win on shared edges: a point on either axis through the centre
        // falls to FOURTH or SECOND, and the centre itself to SECOND. mQuarters exists only after
        // onLayout.
        if (curX < mCx && curY < mCy) {
            quarter = mQuarters.get(QuarterParams.Quarter.FIRST);
        }

        if (curX <= mCx && curY >= mCy) {
            quarter = mQuarters.get(QuarterParams.Quarter.FOURTH);
        }

        if (curX > mCx && curY > mCy) {
            quarter = mQuarters.get(QuarterParams.Quarter.THIRD);
        }

        if (curX >= mCx && curY <= mCy) {
            quarter = mQuarters.get(QuarterParams.Quarter.SECOND);
        }

        return quarter;
    }

    /**
     * Tests that the point lies in a ring around the centre between one sixth and one half of the
     * small wheel's width; for a width of 600 that is 100 to 300 pixels. The radius products use
     * integer arithmetic evaluated left to right.
     */
    private boolean isPointInAllowedScopes(float curX, float curY) {
        boolean res = false;
        if (Math.pow(curX - mCx, 2) + Math.pow(curY - mCy, 2) <=
                mSmallScaleRotatorBitmap.getWidth() / 2 * mSmallScaleRotatorBitmap.getWidth() / 2 &&
                Math.pow(curX - mCx, 2) + Math.pow(curY - mCy, 2) >=
                        mSmallScaleRotatorBitmap.getWidth() / 6 * mSmallScaleRotatorBitmap.getWidth() / 6

                ) {
            res = true;
        }
        return res;
    }

    /**
     * Rounds to the nearest ten and maps 100 to 0; 87.3 gives 90 and 96 gives 100, then 0. Values
     * above 100 return -1.
     */
    private int getApproximatedInt(double val) {

        int res = -1;
        int maxVal = 100;
        int minVal = 0;

        if (val <= maxVal || !(val >= minVal)) {

            res = (int) Math.round(val / 10) * 10;
            if (res == maxVal) {
                res = minVal;
            }
        }
        return res;
    }

    /**
     * Builds every value from minVal to maxVal in steps; 0, 100, 10 gives the 11 marks 0 through
     * 100.
     */
    private ArrayList<Integer> initSoundedVals(int minVal, int maxVal, int step) {
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = minVal; i <= maxVal; i += step) {
            array.add(i);
        }
        return array;
    }

    private void initBitmaps() {


        Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), mMaskBitmapId);
        // The mask becomes an alpha-only bitmap, so onDraw can fill its shape through mBigPaint's
        // shader.
        mMaskBitmap = convertAlphaMaskBitmap(mask);
        // TODO manage with exception if displayWidth or displayHeight is null

        Log.d(TAG, "MaskBitmap height:" + mMaskBitmap.getHeight() + "  width:" + mMaskBitmap.getWidth());

        // TODO re-calc angles for big size and only after this set
        createBigScaleRotatorBitmap();
        // createBigScaleRotatorBitmap also installs the shader onDraw reads through
        // mBigPaint.getShader.
        createSmallScaleRotatorBitmap();

        createBigScaleRotatorGlassBitmap();
        createBigScaleRotatorDarkGlassBitmap();
        createWheelWrapperBitmap();
    }

    private void createSmallScaleRotatorBitmap() {
        mSmallScaleRotatorBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), mSmallScaleRotatorBitmapId);
    }

    private Bitmap createBigScaleRotatorBitmap() {

        mBigScaleRotatorBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                mBigScaleRotatorBitmapId);

        Log.d(TAG, "createBigScaleRotatorBitmap height:" + mBigScaleRotatorBitmap.getHeight() +
                "  width:" + mBigScaleRotatorBitmap.getWidth());

        // CLAMP repeats the edge pixels wherever the shader is sampled outside the bitmap.
        Shader shader = new BitmapShader(mBigScaleRotatorBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBigPaint.setShader(shader);

        return mBigScaleRotatorBitmap;

    }

    private void createBigScaleRotatorGlassBitmap() {
        mBigScaleRotatorGlassBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), mBigScaleRotatorGlassBitmapId);

        convertAlphaMaskBitmap(mBigScaleRotatorGlassBitmap);
    }

    private void createBigScaleRotatorDarkGlassBitmap() {
        mBigScaleRotatorDarkGlassBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), mBigScaleRotatorDarkGlassBitmapId);

        convertAlphaMaskBitmap(mBigScaleRotatorDarkGlassBitmap);
    }

    private void createWheelWrapperBitmap() {
        mWheelWrapperBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), mWheelWrapperBitmapId);
    }

    private Bitmap convertAlphaMaskBitmap(Bitmap b) {
        /**
         * Возвращает аналог изображения, но с представлением в формате альфа-канала.
         * @param b Исходное изображение.
         * @return Возвращает изображение в виде маски alpha-канала.
         */

        Bitmap mask = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        // изображение задает параметры конфигурации альфаканала, которые и указываем в момент
        // создания буфера для нового изображения

        Canvas can = new Canvas(mask);
        // A null paint draws b unchanged; the ALPHA_8 target keeps only its alpha.
        can.drawBitmap(b, 0, 0, null);

        return mask;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // TODO place wheel_wrapper on background
        // draw wheel_wrapper
        canvas.drawBitmap(mWheelWrapperBitmap, mCx - mWheelWrapperBitmap.getWidth() / 2, mCy - mWheelWrapperBitmap.getHeight() / 2, null);

        // draw wheel
        // rotate canvas -- line is very important
        canvas.save();
        // Rotation is about the dial centre, so the wheel turns in place by the total angle, and
        // the paired save and restore keep it from affecting later drawings.
        canvas.rotate((float) mTotalWheelAngle, mCx, mCy);
        // draw finger-holes wheel in the canvas (very important)
        canvas.drawBitmap(mSmallScaleRotatorBitmap, mCx - (mSmallScaleRotatorBitmap.getWidth()) / 2, mCy - (mSmallScaleRotatorBitmap.getHeight()) / 2, null);

        // restore canvas rotation to the original (0) -- line is very important
        canvas.restore();

        // TODO need to set up max limit for wheel_wrapper  and wheel
        // TODO need to calc mDisplayOffsetY and place the filter and glass picture relative to y axe
        float maskCenterX = mCx;
        // Puts the mask's top at the small wheel's top; with a centre of 500, wheel width 600 and
        // mask width 200 the mask centre is at 300.
        float maskCenterY = mCy - mSmallScaleRotatorBitmap.getWidth() / 2 + mMaskBitmap.getWidth() / 2;

        if (mMagnifyingGlassVisibility) {
            // A fresh matrix each frame keeps translations and rotations from accumulating across
            // draws.
            mBigBitmapMatrix = new Matrix();

            float offsetX = mCx - mBigScaleRotatorBitmap.getWidth() / 2;
            float offsetY = mCy - mBigScaleRotatorBitmap.getHeight() / 2 + mDisplayOffsetY;

            mBigBitmapMatrix.postTranslate(offsetX, offsetY);
            // Rotates about the same shifted centre the translation used, so the scale turns with
            // the wheel.
            mBigBitmapMatrix.postRotate((float) mTotalWheelAngle, mCx, mCy + mDisplayOffsetY);

            // The local matrix places the big bitmap in view space; the mask only decides where it
            // shows.
            mBigPaint.getShader().setLocalMatrix(mBigBitmapMatrix);
            canvas.drawBitmap(mMaskBitmap, maskCenterX - mMaskBitmap.getWidth() / 2, maskCenterY - mMaskBitmap.getWidth() / 2, mBigPaint);

            // add glass pic in front of mask bitmap

            if (!isDarkGlassFlag) {
                canvas.drawBitmap(mBigScaleRotatorGlassBitmap, maskCenterX - mBigScaleRotatorGlassBitmap.getWidth() / 2, maskCenterY - mBigScaleRotatorGlassBitmap.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(mBigScaleRotatorDarkGlassBitmap, maskCenterX - mBigScaleRotatorDarkGlassBitmap.getWidth() / 2, maskCenterY - mBigScaleRotatorDarkGlassBitmap.getHeight() / 2, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {

        //This View Width and Height
        Log.v(TAG, "onLayout:left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);

        // Integer division before the float store: a width of 721 gives 360.
        mCx = (right - left) / 2;
        mCy = (bottom - top) / 2;
        Log.d(TAG, "onLayout: cx:" + mCx + " cy:" + mCy);

        //Parent Width and Height
        int parentWidth = ((View) getParent()).getWidth();
        int parentHeight = ((View) getParent()).getHeight();
        Log.d(TAG, "onLayout: parent height:" + parentHeight + " parent width:" + parentWidth);

        // Display size stays 0 unless setDisplayMetrics runs first, which makes these offsets the
        // negative parent size.
        mDisplayOffsetX = mDisplayWidth - parentWidth;
        mDisplayOffsetY = mDisplayHeight - parentHeight;
        Log.d(TAG, "setDisplayMetrics: offsetX:" + mDisplayOffsetX + " offsetY:" + mDisplayOffsetY);

        // TODO save LayoutInit value and if it is true set up quarter params
        // TODO make it false after dial set up

        initQuartersParams(mCx, mCy);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keeps the default measurement; the rest only logs it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mMeasuredHeight = getMeasuredHeight();
        int mMeasuredWidth = getMeasuredWidth();

        Log.d(TAG, "onMeasure: mWidth:" + mMeasuredWidth + " mHeight:" + mMeasuredHeight);
    }


    private void initSoundPool() {
        // The ids returned by load are the ones passed to play.
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });

        mSoundClickId = mSoundPool.load(mContext, R.raw.safe_click, 1);
        mSoundCodeEnteredId = mSoundPool.load(mContext, R.raw.safe_code_entered, 1);
    }

    /**
     * Must be called before layout for onLayout's offsets to use it.
     */
    public void setDisplayMetrics(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * When false, every move turns the wheel regardless of direction and the monitored direction
     * has no effect.
     */
    public void setUseForceRotation(boolean val) {
        mUseForceRotation = val;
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
            // After release the pool is unusable; nulling it makes every play guard skip sound and
            // lets onAttachedToWindow rebuild it.
            mSoundPool.release();
            mSoundPool = null;
        }

        super.onDetachedFromWindow();
    }
}
