/*
 * Lays out image items side by side as an equal-width button bar. addItem appends an item, gives
 * it the shared click listener and sets its id to its position. setOnClickListener stores the
 * listener and applies it to every item already added; items added later get it in addItem. On
 * each layout every item gets equal width and the bar's height less twice the padding. In edit
 * mode build returns early and the item list is never created.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CustomActionBar extends LinearLayout {

    private static final String TAG = CustomActionBar.class.getSimpleName();

    /**
     * Background alpha out of 255 applied in build.
     */
    private int mAlpha = 200;

    private ArrayList<View> mChilds = null;

    private View.OnClickListener mOnClickListener = null;

    /**
     * Padding in pixels applied to every side of each item and subtracted twice from the item
     * height.
     */
    private int mPadding = 10;

    private String LAYOUT_HEIGHT = "layout_height";

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public CustomActionBar(Context context) {
        super(context);
        Log.d(TAG, "Context context");
        build(context);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "Context context, AttributeSet attrs,  int defStyle");
        build(context);
    }

    private void build(Context context) {

        if (isInEditMode()) {
            return;
        }

        setOrientation(HORIZONTAL);
        mChilds = new ArrayList<>();
        // A background drawable set already, for example from XML attributes, gets alpha 200 of
        // 255. A bar made in code has none.
        if (getBackground() != null) {
            getBackground().setAlpha(mAlpha);
        }
    }

    /**
     * Ids follow insertion order: the first item gets 0, the second 1. The item gets whatever
     * listener is current, which is null before setOnClickListener.
     */
    public void addItem(ImageView item) {
        Log.d(TAG, "addItem:" + mChilds.size());
        addView(item);
        mChilds.add(item);
        item.setOnClickListener(mOnClickListener);
        item.setId(mChilds.size() - 1);
    }

    /**
     * Matches tags ignoring case and keeps scanning, so when tags repeat the last match is
     * returned, and null when none match. Every item's tag must be non-null and every item a
     * CustomActionBarItem, or the cast and toString fail.
     */
    public CustomActionBarItem getItemByName(String name) {
        CustomActionBarItem item = null;
        for (int i = 0; i < mChilds.size(); i++) {
            if (mChilds.get(i).getTag().toString().equalsIgnoreCase(name)) {
                item = (CustomActionBarItem) mChilds.get(i);
            }
        }
        return item;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        for (int i = 0; i < mChilds.size(); i++) {
            mChilds.get(i).setOnClickListener(mOnClickListener);
        }
    }

    private void setChildHeight(int w, int h) {

        // Width 0 with weight 1 splits the bar's width equally among the items; one params object
        // is shared by all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, h, 1);

        for (int i = 0; i < mChilds.size(); i++) {
            mChilds.get(i).setLayoutParams(params);
            mChilds.get(i).setPadding(mPadding, mPadding, mPadding, mPadding);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        int maxX = r - l;
        // Item height is the bar height less padding top and bottom; a bar 100 px tall gives items
        // 80 px tall.
        int maxY = b - t - (mPadding + mPadding);

        setChildHeight(maxX, maxY);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public static class CustomActionBarItem extends ImageView {

        private static final String TAG = CustomActionBarItem.class.getSimpleName();

        private int mState;

        public CustomActionBarItem(Context context, Drawable d, String tag) {
            super(context);
            setImageDrawable(d);
            this.setTag(tag);
        }
    }

}
