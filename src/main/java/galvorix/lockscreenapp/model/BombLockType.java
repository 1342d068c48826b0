/*
 * Lock type whose settings are a PIN string kept in Prefs and a list of long intervals kept in the
 * database under the BOMB name. The constructor fills the shared LockType fields and then calls
 * loadParams. loadParams reads the PIN first and reads the intervals only when a PIN exists.
 * saveParams writes both only when the PIN is non-empty.
 */
package galvorix.lockscreenapp.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.DBManager;

import java.util.ArrayList;

public class BombLockType extends LockType {

	private ArrayList<Long> mIntervals;
	private String mPinPassword;

	public BombLockType(Context context) {
		super.mResourceStringDescription = R.string.bomb_lock_description;
		super.mImageResource = R.drawable.main;
		super.mActiveIconResId = R.drawable.bomb_selector_actice;
		super.mInactiveIconResId = R.drawable.bomb_selector_inactive;
		super.mName = Common.LockType.BOMB;
		super.mDescription = context.getResources().getString(
				mResourceStringDescription);
		loadParams(context);
	}

	/**
	 * Null or empty values are ignored, so once a PIN is set it cannot be cleared through this
	 * setter.
	 */
	public void setPinPassword(String val) {
		if (!TextUtils.isEmpty(val))
			this.mPinPassword = val;

	}

	public String getPinPassword() {
		return mPinPassword;
	}

	public void setPassword(ArrayList<Long> val) {
		this.mIntervals = val;
	}

	public ArrayList<Long> getPassword() {
		return mIntervals;
	}

	@Override
	protected void loadParams(Context context) {
		Log.d("Bomb","loadParams");
		mPinPassword = Prefs.getBombLockPassword(context);
		// Without a stored PIN the intervals are never read, so on a freshly built object
		// mIntervals stays null.
		if(TextUtils.isEmpty(mPinPassword)){
			mPinPassword = "";
			return;
		}
		DBManager dbManager = new DBManager(context);
		mIntervals = dbManager.readLockTypeParams(super.mName);

	}

	@Override
	public void resetParams(Context context) {

	}

	@Override
	public void saveParams(Context context) {
		Log.d("Bomb","saveParams");
		if (TextUtils.isEmpty(mPinPassword))
			return;
		Log.d("Bomb","saveParams: intervals count:"+mIntervals.size());
		Prefs.setBombLockPassword(context, mPinPassword);
		DBManager dbManager = new DBManager(context);
		dbManager.writeLockTypeParams(mIntervals, super.mName);
	}

}
