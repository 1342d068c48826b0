package galvorix.lockscreenapp.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.LockType;

public class LockToolTipDialog extends DialogFragment {
    private static final String TAG = LockToolTipDialog.class.getSimpleName();

	public static final String LOCK_TYPE = "lock_type";

	private LockType mLock;

	/**
	 * The lock is kept only in this field, not in the arguments Bundle, so only instances made
	 * through this method have it.
	 */
	public static LockToolTipDialog getInstance(LockType lock) {
		LockToolTipDialog frag = new LockToolTipDialog();
		frag.mLock = lock;

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
		// A null root means the root layout params from the XML are not applied.
		View v = inflater.inflate(R.layout.lock_info_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.info_title);
		tv.setText(mLock.getDescription());
		return v;
	}

}
