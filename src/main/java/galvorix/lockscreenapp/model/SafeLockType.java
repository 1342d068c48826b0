/*
 * Lock type whose only setting is a list of long intervals stored in the database under the SAFE
 * name, using a new DBManager for each read or write. The constructor fills the shared LockType
 * fields and then loads the list. resetParams does nothing, so unsaved changes made through
 * setPassword stay in place.
 */
package galvorix.lockscreenapp.model;

import android.content.Context;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.DBManager;

import java.util.ArrayList;

public class SafeLockType extends LockType {

	private ArrayList<Long> mIntervals;

	public SafeLockType(Context context) {
		super();
		super.mResourceStringDescription = R.string.safe_lock_description;
		super.mImageResource = R.drawable.main;
		super.mActiveIconResId = R.drawable.safe_selector_active;
		super.mInactiveIconResId = R.drawable.safe_selector_inactive;
		super.mName = Common.LockType.SAFE;
		super.mDescription = context.getResources().getString(
				mResourceStringDescription);

		loadParams(context);
	}
	

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setPassword(ArrayList<Long>val){
		this.mIntervals = val;
	}
	
	public ArrayList<Long> getPassword() {
		return mIntervals;
	}

	@Override
	protected void loadParams(Context context) {
		DBManager dbManager = new DBManager(context);
		mIntervals = dbManager.readLockTypeParams(super.mName);

	}

	@Override
	public void saveParams(Context context) {
		DBManager dbManager = new DBManager(context);
		dbManager
				.writeLockTypeParams( mIntervals, super.mName);
	}

	@Override
	public void resetParams(Context context) {

	}

}
