/*
 * Dialog showing a lock type's description. The lock travels only by name through the arguments
 * and is looked up again in LockTypeManager each time the view is built.
 */
package galvorix.lockscreenapp.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.LockType;

public class LockToolTipDialog extends DialogFragment {
    private static final String TAG = LockToolTipDialog.class.getSimpleName();

	public static final String LOCK_TYPE = "lock_type";

	private LockType mLock;

	/**
	 * The lock's name goes in the arguments Bundle, so an instance the system recreates finds its
	 * lock again.
	 */
	public static LockToolTipDialog getInstance(LockType lock) {
		LockToolTipDialog frag = new LockToolTipDialog();
		Bundle args = new Bundle();
		// The name stored here is the key getLock takes back in onCreateView.
		args.putString(LOCK_TYPE, lock.getName());
		frag.setArguments(args);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
		// A null root means the root layout params from the XML are not applied.
		View v = inflater.inflate(R.layout.lock_info_layout, null);
		// Looked up after inflation on every onCreateView, so a recreated dialog reads the lock
		// the manager holds now for the stored name.
		mLock = LockScreenApp.getApp().getLockTypeManager().getLock(getArguments().getString(LOCK_TYPE));
		TextView tv = (TextView) v.findViewById(R.id.info_title);
		tv.setText(mLock.getDescription());
		return v;
	}

}
