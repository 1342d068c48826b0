/*
 * Base for the list adapters of lock types. Subclasses keep the lock list, context and click
 * listener in the shared fields, and fill the ViewHolder that is reused across rows. Each subclass
 * decides through isCurrent which locks show as active.
 */
package galvorix.lockscreenapp.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import galvorix.lockscreenapp.model.LockType;

import java.util.ArrayList;

public abstract class LockTypeAdapter extends BaseAdapter {

    protected ArrayList<LockType> mLocks;
    protected ArrayList<ViewHolder> mHolderList;
    protected Context mContext;
    protected LockTypeAdapterClickListener mListener;

    protected abstract void updateCurrents();
    protected abstract boolean isCurrent(LockType model);
    public abstract void setLockList(ArrayList<LockType> locks);

    /**
     * Subclasses call these from their row click handlers instead of acting on the lock
     * themselves, so the owner decides what each action does.
     */
    public interface LockTypeAdapterClickListener {
        void onInfoClick(LockType model);
        void onEditClick(LockType model);
        void onApplyClick(LockType model);
        void onRemoveFromMultiLock(LockType mode);
    }

    public class ViewHolder {
        Button title;
        ImageView info;
        ImageView image;
        ImageView indexImage;
        LinearLayout actionContainer;
        Button edit;
        Button apply;

    }


}
