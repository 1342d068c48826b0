/*
 * Abstract base for the lock kinds. It holds the name, description and resource ids that each
 * subclass constructor fills in, and it declares load, save and reset of each kind's own settings.
 * Drawables and the display name are looked up from resources on demand with a Context the caller
 * passes in.
 */
package galvorix.lockscreenapp.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.R;

import java.io.Serializable;

public abstract class LockType implements Serializable {

	protected String mDescription;
	protected int mResourceStringDescription;

	protected int mIconResource;
	protected int mImageResource;
	protected int mActiveIconResId;
	protected int mInactiveIconResId;
	protected String mName;
	protected int mResourceStringName;
	
	/**
	 * Set by SecurePinLockType according to whether a PIN is stored.
	 */
	protected boolean mHasParams;

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getImageResource() {
		return mImageResource;
	}

	public Drawable getActiveStateDrawable(Context context) {
		return context.getResources().getDrawable(mActiveIconResId);
	}

	public Drawable getInactiveStateDrawable(Context context) {
		return context.getResources().getDrawable(mInactiveIconResId);
	}

	/**
	 * The name is matched against the four Common.LockType constants. Any other name leaves the id
	 * at 0, and getString then throws Resources.NotFoundException.
	 */
	public String getDisplayText(Context context){
		int resid = 0;
		if(getName().equals(Common.LockType.BOMB))
			resid = R.string.bomb_lock_name;
		if(getName().equals(Common.LockType.DOOR))
			resid = R.string.door_lock_name;
		if(getName().equals(Common.LockType.SAFE))
			resid = R.string.safe_lock_name;
		if(getName().equals(Common.LockType.PIN))
			resid = R.string.secure_pin_lock_name;
		return context.getString(resid);
	}
	
	abstract protected void loadParams(Context context);

	abstract public void saveParams(Context context);

	abstract public void resetParams(Context context);
}
