/*
 * Shows a lock toggle: lock_closed when on and lock_opened when off, swapping the image on click
 * and writing the new state to a TargetModel. The default click handler made in build flips the
 * state and calls setLock with the new value. setState installs the click handler, so clicks do
 * nothing until setModel first runs it with the model's isLocked value.
 */
package galvorix.lockscreenapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.TargetModel;

public class CustomSwitcher extends ImageView {
    
    private static final String TAG = CustomSwitcher.class.getSimpleName();

    private boolean isOn = false;

    private Drawable mOffDrawable;

    private Drawable mOnDrawable;

    private TargetModel mTargetModel;

    private View.OnClickListener mClickListener;

    public CustomSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public CustomSwitcher(Context context) {
        super(context);
        build(context);
    }

    public CustomSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        build(context);
    }

    public CustomSwitcher(Context context, String tag) {
        super(context);
        build(context);
        setTag(tag);
    }

    /**
     * Replaces the built-in toggle, and it takes effect only when setState next runs, for example
     * through setModel.
     */
    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    private void build(Context context) {

        if (isInEditMode()) {
            return;
        }

        mOffDrawable = context.getResources().getDrawable(R.drawable.lock_opened);
        mOnDrawable = context.getResources().getDrawable(R.drawable.lock_closed);

        mClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                setState(!isOn);
                mTargetModel.setLock(isOn);

            }
        };

    }

    /**
     * The order is on first, then off. The new images appear only at the next setState.
     */
    public void setDrawables(Drawable onD, Drawable offD) {
        mOffDrawable = offD;
        mOnDrawable = onD;
    }

    /**
     * Sets the image before storing the state, then installs the current click listener on every
     * call.
     */
    private void setState(boolean state) {
        Log.d(TAG, "setState:" + state);

        if (state) {
            setImageDrawable(mOnDrawable);
        } else {
            setImageDrawable(mOffDrawable);
        }
        isOn = state;
        setOnClickListener(mClickListener);
    }

    public void setModel(TargetModel model) {
        mTargetModel = model;
        setState(mTargetModel.isLocked());

    }
}
