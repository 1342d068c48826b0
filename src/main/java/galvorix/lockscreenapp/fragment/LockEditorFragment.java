/*
 * Empty support-library fragment holding only a log tag, with no behaviour.
 */
package galvorix.lockscreenapp.fragment;

import android.support.v4.app.Fragment;

public class LockEditorFragment extends Fragment {
	private static final String TAG = LockEditorFragment.class.getSimpleName();
}
