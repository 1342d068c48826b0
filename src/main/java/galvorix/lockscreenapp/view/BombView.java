/*
 * Draws a bomb with a timer panel, six wires, pipes and a two-digit countdown, and lets the user
 * cut wires by touch. onMeasure compares the measured size with the 768 by 1280 design and stores
 * the scale in scaleMax. init then decodes every image at that scale and builds each wire's hit
 * rectangles from BombUtil. The framework measures before it draws, so onDraw finds the images
 * init decoded. A touch-down inside a wire's rectangles swaps in its cut image, reports the colour
 * to the listener and plays a sound. startTimer runs a ten-second countdown that redraws the
 * digits on each tick and calls onTimerFinished at the end; the sounds are loaded on attach and
 * released on detach.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.util.BombUtil;
import galvorix.lockscreenapp.util.MyCountDownTimer;
import galvorix.lockscreenapp.util.WireModel;

import java.util.LinkedList;
import java.util.List;

public class BombView extends View implements View.OnTouchListener {

    private static final int ADDITIONAL_TOP_OFFSET = 60;

    /**
     * Offsets are in design pixels of the 768 by 1280 layout, and onDraw multiplies each by
     * scaleMax; with scaleMax 1.5 the bomb's top lands at 210 * 1.5 = 315 px.
     */
    private static final int BOMB_TOP_OFFSET = 210;

    private static final int TIMER_TOP_OFFSET = 478;

    private static final int WIRE_RED_LEFT_OFFSET = 35;

    private static final int WIRE_RED_TOP_OFFSET = 105;

    private static final int WIRE_PURE_LEFT_OFFSET = 533;

    private static final int WIRE_PURE_TOP_OFFSET = 127;

    private static final int WIRE_GREEN_LEFT_OFFSET = 223;

    private static final int WIRE_GREEN_TOP_OFFSET = 10;

    private static final int WIRE_YELLOW_LEFT_OFFSET = 135;

    private static final int WIRE_YELLOW_TOP_OFFSET = 167;

    private static final int WIRE_BLUE_LEFT_OFFSET = 403;

    private static final int WIRE_BLUE_TOP_OFFSET = 50;

    private static final int WIRE_ORANGE_LEFT_OFFSET = 461;

    private static final int WIRE_ORANGE_TOP_OFFSET = 172;

    private static final int LEFT_PIPE_LEFT_OFFSET = 210;

    private static final int RIGHT_PIPE_LEFT_OFFSET = 533;

    private static final int LEFT_TOP_PIPE_TOP_OFFSET = 597;

    private static final int LEFT_BOTTOM_PIPE_TOP_OFFSET = 690;

    private static final int RIGHT_TOP_PIPE_TOP_OFFSET = 594;

    private static final int RIGHT_BOTTOM_PIPE_TOP_OFFSET = 715;

    /**
     * onWireCut receives ordinals of this enum, so the declaration order fixes the codes: RED 0,
     * YELLOW 1, GREEN 2, BLUE 3, ORANGE 4, PURE 5.
     */
    public enum WiresColors {
            RED,
            YELLOW,
            GREEN,
            BLUE,
            ORANGE,
            PURE
    }

    /**
     * onWireCut gets a WiresColors ordinal from checkWire, and onTimerFinished is called when the
     * countdown started by startTimer ends.
     */
    public interface WireCutListener {

        public void onWireCut(int wireColor);

        public void onTimerFinished();

        public void onTimeExpired();
    }

    private WireCutListener mListener;

    // 10c
    private static final long TIMER_MILLISECONDS = 10000;

    // 1c
    private static final long TIMER_INTERVAL_MILLISECONDS = 1000;

    private static final String TAG = BombView.class.getSimpleName();

    /**
     * Ширина битмапы (в пикселях)
     */
    private static final float GRAPHICS_WIDTH = 768;

    /**
     * Высота битмапы (в пикселях)
     */
    private static final float GRAPHICS_HEIGHT = 1280;

    private Bitmap mBitmapBomb;

    private Bitmap mBitmapTimer;

    private Bitmap mBitmapLeftDigit;

    private Bitmap mBitmapRightDigit;

    /**
     * Gates drawing of the two timer digits; it starts true and each tick sets it true again.
     */
    private boolean isTimerShowing = true;

    private Bitmap mBitmapLeftPipe;

    private Bitmap mBitmapRightPipe;

    private WireModel mWireBlue = new WireModel();

    private WireModel mWireGreen = new WireModel();

    private WireModel mWireOrange = new WireModel();

    private WireModel mWirePure = new WireModel();

    private WireModel mWireRed = new WireModel();

    private WireModel mWireYellow = new WireModel();

    /**
     * Index i holds the image for digit i, which onDraw relies on when it picks digits by
     * timerCount.
     */
    private List<Bitmap> mTimersBitmap = new LinkedList<Bitmap>();

    /**
     * Seconds shown: 10 draws "10", and 0 to 9 draw a leading 0 and that digit.
     */
    private int timerCount = 10;

    private MyCountDownTimer mCountDownTimer;

    private boolean mIsTimerStarted = false;

    private Paint mPaintBitmaps;

    /**
     * Larger of the height and width ratios, so the graphics cover the view; at 1080 by 1920, 1920
     * / 1280 = 1.5 beats 1080 / 768 = 1.40625, giving 1.5.
     */
    private float scaleMax;

    private int mCountWiresCuted = 0;

    /**
     * init does nothing until onMeasure has set this, since every decode and hit rectangle needs
     * scaleMax.
     */
    private boolean isMeasured = false;

    private int mMeasuredWidth;

    private int mMeasuredHeight;

    private SoundPool mSoundPool;

    private int mSoundCountDownId;

    private int mSoundWireCutId;

    public BombView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BombView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BombView(Context context) {
        super(context);
    }

    /**
     * Runs from onMeasure each time scaleMax changes, so a new size decodes every image again and
     * also returns all wires to their uncut images through loadDefaultWireBitmaps.
     */
    private void init() {
        Resources resource = getResources();

        if (isMeasured) {
            mBitmapBomb = decodeSampledBitmapFromResource(resource, R.drawable.bomb);
            mBitmapTimer = decodeSampledBitmapFromResource(resource, R.drawable.timer);
            mBitmapLeftPipe = decodeSampledBitmapFromResource(resource, R.drawable.pipe_left);
            mBitmapRightPipe = decodeSampledBitmapFromResource(resource, R.drawable.pipe_right);

            mWireRed.setRectArrays(BombUtil.getRedWireRects(scaleMax));
            mWirePure.setRectArrays(BombUtil.getPureWireRects(scaleMax));
            mWireGreen.setRectArrays(BombUtil.getGreenWireRects(scaleMax));
            mWireBlue.setRectArrays(BombUtil.getBlueWireRects(scaleMax));
            mWireOrange.setRectArrays(BombUtil.getOrangeWireRects(scaleMax));
            mWireYellow.setRectArrays(BombUtil.getYellowWireRects(scaleMax));

            mPaintBitmaps = new Paint();
            setOnTouchListener(this);
            loadDefaultWireBitmaps();
            initTimerBitmaps();
        }
    }

    /**
     * Digit images are loaded first if needed, and the count resets to 10 so "10" shows until the
     * first tick.
     */
    public void startTimer() {
        initTimerBitmaps();
        timerCount = 10;
        // A countdown still running stops, so only the new one ticks and finishes.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new MyCountDownTimer(TIMER_MILLISECONDS, TIMER_INTERVAL_MILLISECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9400 ms left gives 9 and draws "09".
                timerCount = (int) (millisUntilFinished / 1000);
                mSoundPool
                        .play(mSoundCountDownId, 1.0f, 1.0f, 0, 0, 1.0f);
                isTimerShowing = true;
                invalidate();
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                // Forces the display to "00" at the end, whatever the last tick left.
                timerCount = 0;
                invalidate();
                // mListener is used here without a null check, so setListener must be called
                // before the countdown ends.
                mListener.onTimerFinished();
            }
        };

        mCountDownTimer.start();
    }

    /**
     * Call only after startTimer, since the countdown object exists only from then on.
     */
    public void cancelTimer() {
        mCountDownTimer.cancel();
    }

    /**
     * The size check fills the list only once, so the digits keep the scale that was current at
     * the first fill; the order of the adds puts digit i at index i.
     */
    private void initTimerBitmaps() {

        Resources resource = getResources();
        if (mTimersBitmap.size() == 0) {
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_0));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_1));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_2));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_3));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_4));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_5));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_6));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_7));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_8));
            mTimersBitmap.add(decodeSampledBitmapFromResource(resource, R.drawable.digit_9));
        }

    }

    public void setListener(WireCutListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets every wire back to its uncut image, resets the cut counter and redraws; init calls it,
     * and callers can use it to reset a round.
     */
    public void loadDefaultWireBitmaps() {
        mCountWiresCuted = 0;

        Resources resource = getResources();

        mWireRed.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_red));
        mWirePure.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_pure));
        mWireGreen.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_green));
        mWireBlue.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_blue));
        mWireOrange.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_orange));
        mWireYellow.setBitmap(decodeSampledBitmapFromResource(resource, R.drawable.wire_yellow));

        invalidate();
    }

    /**
     * Draw order matters because later bitmaps paint over earlier ones: bomb, red and pure wires,
     * timer panel, the other four wires, pipes, then the digits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bomb bitmap
        float leftBomb = (mMeasuredWidth - (mBitmapBomb.getWidth())) / 2;
        // The width difference is divided as an int before it becomes a float, so a difference of
        // 381 px gives 190, not 190.5.
        canvas.drawBitmap(mBitmapBomb, leftBomb, BOMB_TOP_OFFSET * scaleMax, mPaintBitmaps);

        // red wire
        canvas.drawBitmap(mWireRed.getBitmap(), WIRE_RED_LEFT_OFFSET * scaleMax,
                WIRE_RED_TOP_OFFSET * scaleMax, mPaintBitmaps);
        // pure wire
        canvas.drawBitmap(mWirePure.getBitmap(), WIRE_PURE_LEFT_OFFSET * scaleMax,
                WIRE_PURE_TOP_OFFSET * scaleMax, mPaintBitmaps);

        // timer
        float leftTimer = (mMeasuredWidth - (mBitmapTimer.getWidth())) / 2;
        canvas.drawBitmap(mBitmapTimer, leftTimer, TIMER_TOP_OFFSET * scaleMax , mPaintBitmaps);

        // green wire
        canvas.drawBitmap(mWireGreen.getBitmap(), WIRE_GREEN_LEFT_OFFSET * scaleMax,
                WIRE_GREEN_TOP_OFFSET * scaleMax, mPaintBitmaps);
        // yellow wire
        canvas.drawBitmap(mWireYellow.getBitmap(), WIRE_YELLOW_LEFT_OFFSET * scaleMax,
                WIRE_YELLOW_TOP_OFFSET * scaleMax, mPaintBitmaps);
        // blue wire
        canvas.drawBitmap(mWireBlue.getBitmap(), WIRE_BLUE_LEFT_OFFSET * scaleMax,
                WIRE_BLUE_TOP_OFFSET * scaleMax, mPaintBitmaps);
        // orange wire
        canvas.drawBitmap(mWireOrange.getBitmap(), WIRE_ORANGE_LEFT_OFFSET * scaleMax,
                WIRE_ORANGE_TOP_OFFSET * scaleMax, mPaintBitmaps);

        // left pipe
        canvas.drawBitmap(mBitmapLeftPipe, LEFT_PIPE_LEFT_OFFSET * scaleMax, LEFT_TOP_PIPE_TOP_OFFSET * scaleMax,
                mPaintBitmaps);
        // The same left pipe image is drawn twice, at two heights.
        canvas.drawBitmap(mBitmapLeftPipe, LEFT_PIPE_LEFT_OFFSET * scaleMax, LEFT_BOTTOM_PIPE_TOP_OFFSET * scaleMax,
                mPaintBitmaps);
        // right pipe
        canvas.drawBitmap(mBitmapRightPipe, RIGHT_PIPE_LEFT_OFFSET * scaleMax, RIGHT_TOP_PIPE_TOP_OFFSET * scaleMax,
                mPaintBitmaps);
        // The same right pipe image is drawn twice, at two heights.
        canvas.drawBitmap(mBitmapRightPipe, RIGHT_PIPE_LEFT_OFFSET * scaleMax,
                RIGHT_BOTTOM_PIPE_TOP_OFFSET * scaleMax, mPaintBitmaps);

        // Both digits sit at design row 630, the tens at x 300 and the units 80 design pixels to
        // its right, at 380.
        if (isTimerShowing) {
            if (timerCount == 10) {
                int top = 630;
                int left = 300;

                canvas.drawBitmap(mTimersBitmap.get(1), left * scaleMax, top * scaleMax, mPaintBitmaps);

                canvas.drawBitmap(mTimersBitmap.get(0), (left + 80) * scaleMax, top * scaleMax, mPaintBitmaps);
            } else {
                int top = 630;
                int left = 300;

                canvas.drawBitmap(mTimersBitmap.get(0), left * scaleMax, top * scaleMax, mPaintBitmaps);

                canvas.drawBitmap(mTimersBitmap.get(timerCount), (left + 80) * scaleMax, top * scaleMax,
                        mPaintBitmaps);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.mMeasuredHeight = this.getMeasuredHeight();
        this.mMeasuredWidth = this.getMeasuredWidth();

        // Both ratios compare the view with the 768 by 1280 design; a 768 by 1280 view gives 1.0
        // for each.
        float scaleHeight = mMeasuredHeight / GRAPHICS_HEIGHT;
        float scaleWidth = mMeasuredWidth / GRAPHICS_WIDTH;
        // scaleMax starts at 0, so the first measure with a nonzero size always runs init, while a
        // zero-sized measure leaves it at 0 and skips init.
        float oldScaleMax = scaleMax;
        scaleMax = Math.max(scaleHeight, scaleWidth);
        isMeasured = true;

        // init runs only after scaleMax is set, since decoding and hit rects depend on it, and
        // again only when a new size changes it.
        if (scaleMax != oldScaleMax) {
            init();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built on every attach, as detach releases it. Allows up to 100 simultaneous streams.
        // load() is asynchronous, so a play() issued before a sample has loaded is silent.
        mSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        // The returned ids are what play() needs in onTick and checkWire; the last argument is the
        // load priority.
        mSoundCountDownId = mSoundPool.load(getContext(), R.raw.bomb_countdown, 1);
        mSoundWireCutId = mSoundPool.load(getContext(), R.raw.wire_cut, 1);
    }

    /**
     * Pairs with onAttachedToWindow; a later attach builds a new pool and loads the sounds again.
     */
    @Override
    protected void onDetachedFromWindow() {
        mSoundPool.release();
        super.onDetachedFromWindow();
    }

    /**
     * Decodes the image and resizes it by scaleMax, truncating, so 200 by 100 px at 1.5 becomes
     * 300 by 150.
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into options, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        int newWidth = (int) (actualWidth * scaleMax);
        int newHeight = (int) (actualHeight * scaleMax);

        options.inJustDecodeBounds = false;
        Bitmap decodeBitmap = BitmapFactory.decodeResource(res, resId, options);

        // Passing false skips filtering, so the resize picks nearest pixels rather than blending
        // them.
        return Bitmap.createScaledBitmap(decodeBitmap, newWidth, newHeight, false);
    }

    /**
     * Only ACTION_DOWN is handled, with coordinates local to the view and truncated to int.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            int x = (int) event.getX();
            int y = (int) event.getY();
            checkWire(x, y);
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * Checks the wires in a fixed order (orange, yellow, blue, green, red, pure) and returns at
     * the first rectangle that holds the point, so where rectangles overlap the earlier colour
     * wins. A wire that is already cut still matches, so each tap on it decodes the image, calls
     * the listener and plays the sound again.
     */
    private void checkWire(int x, int y) {

        for (RectF rectOrange : mWireOrange.getRectArrays()) {
            if (rectOrange.contains(x, y)) {
                mWireOrange.setBitmap(decodeSampledBitmapFromResource(getResources(),
                        R.drawable.wire_orange_cut));
                // The cut sound plays only when a listener is set, but the cut image is shown and
                // redrawn either way.
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.ORANGE.ordinal());
                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }

        for (RectF rectYellow : mWireYellow.getRectArrays()) {
            if (rectYellow.contains(x, y)) {
                mWireYellow.setBitmap(decodeSampledBitmapFromResource(getResources(),
                        R.drawable.wire_yellow_cut));
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.YELLOW.ordinal());

                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }

        for (RectF rectBlue : mWireBlue.getRectArrays()) {
            if (rectBlue.contains(x, y)) {
                mWireBlue.setBitmap(decodeSampledBitmapFromResource(getResources(),
                        R.drawable.wire_blue_cut));
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.BLUE.ordinal());

                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }

        for (RectF rectGreen : mWireGreen.getRectArrays()) {
            if (rectGreen.contains(x, y)) {
                mWireGreen.setBitmap(decodeSampledBitmapFromResource(getResources(),
                        R.drawable.wire_green_cut));
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.GREEN.ordinal());

                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }

        for (RectF rectRed : mWireRed.getRectArrays()) {
            if (rectRed.contains(x, y)) {
                mWireRed.setBitmap(decodeSampledBitmapFromResource(getResources(),
                        R.drawable.wire_red_cut));
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.RED.ordinal());

                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }

        for (RectF rectPure : mWirePure.getRectArrays()) {
            if (rectPure.contains(x, y)) {
                mWirePure
                        .setBitmap(decodeSampledBitmapFromResource(getResources(),
                                R.drawable.wire_pure_cut));
                if (mListener != null) {
                    mListener.onWireCut(WiresColors.PURE.ordinal());

                    mSoundPool
                            .play(mSoundWireCutId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                invalidate();
                return;
            }
        }
    }

}
