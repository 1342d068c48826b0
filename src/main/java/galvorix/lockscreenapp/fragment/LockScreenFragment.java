/*
 * Base for lock-screen fragments, which report unlock outcomes through the package-private
 * mResultListener.
 */
package galvorix.lockscreenapp.fragment;

import android.support.v4.app.Fragment;

public abstract class LockScreenFragment extends Fragment {

	public interface IResultCallback {
		void onSuccessUnlock();

		void onFailUnlock();
	}

	IResultCallback mResultListener = null;
}
