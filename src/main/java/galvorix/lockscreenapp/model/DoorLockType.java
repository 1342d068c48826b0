/*
 * Lock type whose only setting is a list of long intervals, read from and written to the database
 * under the DOOR name through a new DBManager on each call. The constructor sets the shared
 * LockType fields before calling loadParams, because the read is keyed by mName. resetParams
 * throws away unsaved changes by reading the stored list again.
 */
package galvorix.lockscreenapp.model;

import android.content.Context;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.DBManager;

import java.util.ArrayList;

public class DoorLockType extends LockType {

	private static final String TAG = DoorLockType.class.getSimpleName();
	
	private ArrayList<Long> mIntervals;

	public DoorLockType(Context context) {
		super();
		Log.d(TAG,"constructor");
		super.mResourceStringDescription = R.string.door_lock_description;
		super.mImageResource = R.drawable.door;
		super.mActiveIconResId = R.drawable.door_selector_active;
		super.mInactiveIconResId = R.drawable.door_selector_inactive;
		super.mName = Common.LockType.DOOR;
		super.mDescription = context.getResources().getString(
				mResourceStringDescription);
		loadParams(context);
	}

	public ArrayList<Long> getPassword(){
		return mIntervals;
	}
	
	/**
	 * Keeps the caller's list itself, so later edits to it by the caller also show up here and in
	 * what saveParams writes.
	 */
	public void setPassword(ArrayList<Long>val ){
		mIntervals = val;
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
				.writeLockTypeParams(mIntervals, super.mName);
	}

	@Override
	public void resetParams(Context context) {
		loadParams(context);
	}

}
