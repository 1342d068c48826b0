/*
 * Draws a display of up to four entered symbols by picking one of five bitmaps, the empty
 * background or one for one to four symbols, and drawing it inset inside a wrapper frame. Callers
 * change the count with addSymbol, delSymbol and resetDisplay, each of which redraws when the
 * count changes; the count stays within 0 to 4. The view sizes itself to the wrapper bitmap.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import galvorix.lockscreenapp.R;

public class BombPinViewDisplay extends View {
	
	private static final String TAG = BombPinViewDisplay.class.getSimpleName();
	
	Context mContext;
	
	Paint mPaint;
	
	Bitmap mDisplayBackgroundBitmap;
	Bitmap mDisplayMaskBitmap;
	Bitmap mDisplayWrapperBitmap;
	Bitmap mDisplayItemBitmap;
	
	Bitmap mOneSymbolBitmap;
	Bitmap mTwoSymbolBitmap;
	Bitmap mThreeSymbolBitmap;
	Bitmap mFourSymbolBitmap;
	
	int mDisplayBackgroundBitmapId = R.drawable.bomb_display_background;
	int mDisplayMaskBitmapId = R.drawable.bomb_display_mask;
	int mDisplayWrapperBitmapId = R.drawable.bomb_display_wrapper_cutted;
	int mDisplayItemBitmapId = R.drawable.bomb_display_item;
	
	int mOneSymbolBitmapId = R.drawable.bomb_display_bg1;
	int mTwoSymbolBitmapId = R.drawable.bomb_display_bg2;
	int mThreeSymbolBitmapId = R.drawable.bomb_display_bg3;
	int mFourSymbolBitmapId = R.drawable.bomb_display_bg4;
	
	/**
	 * Caps the count: a fifth addSymbol is ignored and causes no redraw.
	 */
	private int mMaxSymbolsCount = 4;
	private int mCurrentSymbolCount = 0;
	private float mOffsetX;
	private float mOffsetY;
	
	private int mWidth;
	private int mHeight;
	private float mCx;
	private float mCy;
	private boolean mIsParamsSeted = false;

	public BombPinViewDisplay(Context context) {
		super(context);
		build(context);
	}

	public BombPinViewDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public BombPinViewDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}

	private void build(Context context) {
		if (isInEditMode()){
			return;
		}
		mContext = context;		
		initBitmaps();
	}
	
	public void addSymbol(){
		if (mCurrentSymbolCount < mMaxSymbolsCount){
			mCurrentSymbolCount ++;
			this.invalidate();
		}
	}
	
	public void delSymbol(){
		// At zero the call is ignored, so the count never goes negative.
		if (mCurrentSymbolCount > 0){
			mCurrentSymbolCount--;
			invalidate();
		}
	}
	
	/**
	 * Decoded once at construction and kept for the view's lifetime; onDraw and onMeasure use them
	 * without further checks.
	 */
	private void initBitmaps(){
		mDisplayBackgroundBitmap = BitmapFactory.decodeResource(mContext.getResources(), mDisplayBackgroundBitmapId);
		mDisplayWrapperBitmap = BitmapFactory.decodeResource(mContext.getResources(), mDisplayWrapperBitmapId);
		
		mOneSymbolBitmap = BitmapFactory.decodeResource(mContext.getResources(), mOneSymbolBitmapId);
		mTwoSymbolBitmap = BitmapFactory.decodeResource(mContext.getResources(), mTwoSymbolBitmapId);
		mThreeSymbolBitmap = BitmapFactory.decodeResource(mContext.getResources(), mThreeSymbolBitmapId);
		mFourSymbolBitmap = BitmapFactory.decodeResource(mContext.getResources(), mFourSymbolBitmapId);

		
		// The offsets center the background inside the wrapper: a 200x100 wrapper around a 180x80
		// background gives 10 and 10, and the extra 2 pixels move the content down to 12. The
		// symbol bitmaps are drawn at these same offsets.
		mOffsetX = (mDisplayWrapperBitmap.getWidth() - mDisplayBackgroundBitmap.getWidth())/2f;
		mOffsetY = (mDisplayWrapperBitmap.getHeight() - mDisplayBackgroundBitmap.getHeight())/2f;
		mOffsetY = mOffsetY + 2;
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Content first, then the wrapper at the origin on top, so the wrapper frame covers the
		// content edges. The layout editor loads no bitmaps, so there nothing is drawn.
		if (isInEditMode()){
			return;
		}
		drawContentBitmap(canvas);
		canvas.drawBitmap(mDisplayWrapperBitmap, 0, 0, null);
	}
	
	
	/**
	 * Returns to the empty background, as after construction.
	 */
	public void resetDisplay(){
		mCurrentSymbolCount = 0;
		this.invalidate();
	}
	
	private void drawContentBitmap(Canvas canvas){
		// Chooses the bitmap by count; with no symbols the plain background is shown.
		switch (mCurrentSymbolCount){
			case 0:
				canvas.drawBitmap(mDisplayBackgroundBitmap, mOffsetX, mOffsetY, null);
				break;
			case 1:
				canvas.drawBitmap(mOneSymbolBitmap, mOffsetX, mOffsetY, null);
				break;
			case 2:
				canvas.drawBitmap(mTwoSymbolBitmap, mOffsetX, mOffsetY, null);
				break;
			case 3:
				canvas.drawBitmap(mThreeSymbolBitmap, mOffsetX, mOffsetY, null);
				break;
			case 4:
				canvas.drawBitmap(mFourSymbolBitmap, mOffsetX, mOffsetY, null);
				break;
			default:
				//nothing
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's spec is overridden: the view always takes the wrapper bitmap's size in
		// pixels as decoded for the screen density, except in the layout editor, which loads no
		// bitmaps.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isInEditMode()){
			return;
		}
		
		int newWidth = mDisplayWrapperBitmap.getWidth();
		int newHeight = mDisplayWrapperBitmap.getHeight();
		setMeasuredDimension(newWidth, newHeight);
		
	}
	
	

}
