/*
 * Lock type whose only setting is a PIN string stored in Prefs. loadParams reads the PIN, turns a
 * missing value into an empty string and sets mHasParams to show whether a PIN exists. saveParams
 * writes the PIN back only when it is non-empty. The display name is resolved through
 * LockType.getDisplayText, not from mResourceStringName.
 */
package galvorix.lockscreenapp.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.service.EventListenerService;

public class SecurePinLockType extends LockType {

	private String mPassword;
	private static final String TAG = SecurePinLockType.class.getSimpleName()
			+ EventListenerService.class.getSimpleName();

	public SecurePinLockType(Context context) {
		super.mResourceStringName = R.string.secure_pin_lock_name;
		super.mResourceStringDescription = R.string.secure_pin_lock_description;
		super.mImageResource = R.drawable.main;
		super.mActiveIconResId = R.drawable.pin_selector_active;
		super.mInactiveIconResId = R.drawable.pin_selector_inactive;
		super.mName = Common.LockType.PIN;
		super.mDescription = context.getResources().getString(
				mResourceStringDescription);
		loadParams(context);
	}

	/**
	 * Null or empty input is ignored, so the previous PIN is kept.
	 */
	public void setPassword(String val) {
		if (!TextUtils.isEmpty(val))
			this.mPassword = val;
	}

	public String getPassword() {
		return mPassword;
	}

	@Override
	protected void loadParams(Context context) {
		Log.d(TAG, "loadParams");
		mPassword = Prefs.getPinLockPassword(context);
		if (TextUtils.isEmpty(mPassword)) {
			mPassword = "";
			mHasParams = false;
		} else
			mHasParams = true;
	}

	@Override
	public void resetParams(Context context) {

	}

	@Override
	public void saveParams(Context context) {
		Log.d(TAG, "saveParams");
		// An empty PIN, which loadParams leaves when none is stored, is never written, so the
		// stored PIN cannot be cleared through this method.
		if (TextUtils.isEmpty(mPassword))
			return;
		Log.d(TAG, "saveParams set prefs");
		Prefs.setPinLockPassword(context, mPassword);

	}

}
