/*
 * Lists lock types for multi mode, where several locks are active together in a set order. The
 * active names come from the lock type manager into mLockItems, and isCurrent and getLockIndex
 * match each row's LockType against that list by name. getView shows an active row with its active
 * drawable and a number badge for its place in the list. Tapping the image of an active row
 * removes it from mLockItems, redraws the list and then tells the listener through
 * onRemoveFromMultiLock.
 */
package galvorix.lockscreenapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.LockType;

import java.util.ArrayList;

/**
 * Class uses for multi mode
 */
public class MultiModeLockTypeAdapter extends LockTypeAdapter {
    public static final int MULTI_LOCK_ITEMS_LIMIT = 2;
    private static final String TAG = MultiModeLockTypeAdapter.class.getSimpleName();
    /**
     * Names of the active locks in order, where index 0 gets badge one. It stays null unless multi
     * mode was current at construction or setCurrentsList was called.
     */
    private ArrayList<String> mLockItems;
    private boolean mIsMultiLock = false;
    /**
     * Every constructor call reassigns these from string resources, so once an adapter exists they
     * hold the localized titles.
     */
    public static  String SINGLE_MODE = "Single mode";
    public static  String MULTI_MODE = "Multi mode";


    public MultiModeLockTypeAdapter(ArrayList<LockType> models, Context context, LockTypeAdapterClickListener listener) {
        mLocks = models;
        mContext = context;
        mListener = listener;
        // Multi mode state is read only once, here. Later changes reach the adapter only through
        // setMultiLockFlag and setCurrentsList.
        if (LockScreenApp.getApp().getLockTypeManager().getCurrentLockKind().equals(Common.LockKind.MULTI_LOCK)) {
            mIsMultiLock = true;
            updateCurrents();
        }
        SINGLE_MODE = context.getString(R.string.menu_single_mode_title);
        MULTI_MODE = context.getString(R.string.menu_multi_mode_title);
    }

    @Override
    protected void updateCurrents() {
        // Copies the manager's names into a fresh list, so removals made by removeFromCurrents
        // leave the manager's array untouched.
        mLockItems = new ArrayList<String>();
        String[] locks = LockScreenApp.getApp().getLockTypeManager().getActiveMultiModeLocks();
        for (int i = 0; i < locks.length; i++) {
            mLockItems.add(new String(locks[i]));
        }
    }

    /**
     * Keeps the caller's list itself, so removals made on an image tap also change that list. This
     * call is needed before setMultiLockFlag(true) when the constructor did not fill mLockItems.
     */
    public void setCurrentsList(ArrayList<String> lockItems) {
        mLockItems = lockItems;
    }

    public void setMultiLockFlag(boolean val) {
        mIsMultiLock = val;
    }


    @Override
    public void setLockList(ArrayList<LockType> locks) {
        mLocks = locks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLocks.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.lock_types_fragment_item, null);

            holder = new ViewHolder();

            holder.title = (Button) convertView.findViewById(R.id.btn_lock_title);
            holder.info = (ImageView) convertView.findViewById(R.id.btn_lock_info);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_lock_type);
            holder.indexImage = (ImageView) convertView.findViewById(R.id.iv_lock_index);
            holder.actionContainer = (LinearLayout) convertView.findViewById(R.id.action_container);
            holder.edit = (Button) convertView.findViewById(R.id.btn_edit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LockType lock = (LockType) getItem(position);

        holder.title.setClickable(false);
        holder.title.setText(lock.getDisplayText(mContext));
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInfoClick(lock);
            }
        });

        // An active row gets a badge from its 1-based place, so the second name in mLockItems
        // gives index 2 and the ic_lock_two icon.
        if (isCurrent(lock)) {
            holder.image.setImageDrawable(lock.getActiveStateDrawable(mContext));
            holder.indexImage.setVisibility(View.VISIBLE);

            int ind = getLockIndex(lock);
            holder.indexImage.setImageDrawable(getIconByIndex(ind));
        } else {
            holder.image.setImageDrawable(lock.getInactiveStateDrawable(mContext));
            holder.indexImage.setVisibility(View.GONE);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an inactive row's image does nothing, since only removal is handled. The
                // local list changes before the listener is told.
                if (isCurrent(lock)) {
                    removeFromCurrents(lock);
                    mListener.onRemoveFromMultiLock(lock);
                }
            }
        });

        holder.actionContainer.setVisibility(View.VISIBLE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditClick(lock);
            }
        });

        return convertView;
    }


    @Override
    protected boolean isCurrent(LockType lock) {
        boolean res = false;
        // Outside multi mode no row is current, whatever mLockItems holds.
        if (mIsMultiLock) {
            for (int i = 0; i < mLockItems.size(); i++) {
                if (lock.getName().equals(mLockItems.get(i))) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns the 1-based position of the lock's name, or -1 when the name is absent. getView
     * calls it only for current locks, so -1 does not arise there.
     */
    private int getLockIndex(LockType lock) {
        int res = -1;
        for (int i = 0; i < mLockItems.size(); i++) {
            if (lock.getName().equals(mLockItems.get(i))) {
                res = i + 1;
                break;
            }
        }
        return res;
    }

    private void removeFromCurrents(LockType lock) {
        for (int i = 0; i < mLockItems.size(); i++) {
            if (lock.getName().equals(mLockItems.get(i))) {
                // Only the first matching name is removed, and the redraw then shifts later badges
                // down. With [A, B], removing A leaves B with badge one.
                mLockItems.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only indexes 1 and 2 have icons, and any other index gives null, which leaves the badge
     * empty.
     */
    @SuppressWarnings("deprecation")
	private Drawable getIconByIndex(int index) {
        Drawable drawable = null;
        switch (index) {
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_lock_one);
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.ic_lock_two);
                break;
            default:
                break;
        }
        return drawable;
    }

}
