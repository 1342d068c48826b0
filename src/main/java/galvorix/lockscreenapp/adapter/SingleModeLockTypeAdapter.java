/*
 * Lists lock types for single mode, where one lock is active. updateCurrents caches the active
 * lock's name at construction, while isCurrent reads the current lock kind on every call. A row
 * therefore shows its active drawable only when single mode is on and its name matches the cached
 * one. Taps on the info icon and on the image go to the listener as info and edit requests.
 */
package galvorix.lockscreenapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.LockType;

import java.util.ArrayList;

/**
 * Class used for single mode
 */
public class SingleModeLockTypeAdapter extends LockTypeAdapter {

    /**
     * Name of the active single mode lock. Only updateCurrents refreshes it, so a change made
     * elsewhere shows only after that call.
     */
    private String mCurrentLockType;

    public SingleModeLockTypeAdapter(ArrayList<LockType> models, Context context, LockTypeAdapterClickListener listener) {
        mLocks = models;
        mContext = context;
        mListener = listener;
        updateCurrents();
    }


    @Override
    public void setLockList(ArrayList<LockType> locks) {
        mLocks = locks;
    }

    @Override
    public void updateCurrents() {
        // Read from the lock type manager. isCurrent compares this name with LockType.getName.
        mCurrentLockType = LockScreenApp.getApp().getLockTypeManager().getActiveSingleModeLock();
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
        if(convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.lock_types_fragment_item, null);

            holder = new ViewHolder();

            // Only the four views this row uses are looked up, and the other ViewHolder fields
            // stay null in this adapter.
            holder.title = (Button) convertView.findViewById(R.id.btn_lock_title);
            holder.info = (ImageView) convertView.findViewById(R.id.btn_lock_info);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_lock_type);
            holder.indexImage = (ImageView) convertView.findViewById(R.id.iv_lock_index);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final LockType lock = (LockType)getItem(position);

        holder.title.setClickable(false);
        holder.title.setText(lock.getDisplayText(mContext));
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInfoClick(lock);
            }
        });
        // Unlike multi mode, tapping the image here asks to edit the lock rather than removing it.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEditClick(lock);
            }
        });

        if (isCurrent(lock)) {
            holder.image.setImageDrawable(lock.getActiveStateDrawable(mContext));
        } else {
            holder.image.setImageDrawable(lock.getInactiveStateDrawable(mContext));
        }

        return convertView;
    }

    @Override
    protected boolean isCurrent(LockType lock) {
        boolean res = false;
        // Both checks must pass, so while multi mode is current even the lock named by
        // mCurrentLockType shows as inactive.
        if (LockScreenApp.getApp().getLockTypeManager().getCurrentLockKind().equals(Common.LockKind.SINGLE_LOCK) &&
                lock.getName().equals(mCurrentLockType)) {
            res = true;
        }
        return res;
    }


}
