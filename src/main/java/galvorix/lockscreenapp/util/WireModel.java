/*
 * Two mutable fields with plain accessors; the rectangle list starts empty rather than null.
 */
package galvorix.lockscreenapp.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One wire of the bomb: the bitmap it is drawn with and the rectangles a tap cuts it in.
 */
public class WireModel {

	private Bitmap mBitmap;
	private ArrayList<RectF> mRectArrays = new ArrayList<RectF>();

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * Returns the live list, so callers can add rectangles to it directly; setRectArrays replaces
	 * it with the caller's own list.
	 */
	public ArrayList<RectF> getRectArrays() {
		return mRectArrays;
	}

	public void setRectArrays(ArrayList<RectF> rects) {
		mRectArrays = rects;
	}
}
