/*
 * Has the user enter a new PIN on a PinView twice, and when both entries match, stores it on the
 * PIN lock type and notifies the host. mCurrentPasswordAttempt and mPassword carry the first entry
 * between the two onSequenceEntered calls. A mismatch clears both and starts over. The host
 * activity must implement IEditorCallback.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;
import galvorix.lockscreenapp.model.SecurePinLockType;
import galvorix.lockscreenapp.view.PinView;

public class SecurePinEditorFragment extends Fragment {

    private static final String TAG = SecurePinEditorFragment.class.getSimpleName();

    private IEditorCallback mCallback;
    private FragmentActivity mContext;
    private PinView mPinView;
    private SecurePinLockType mLock;


    /**
     * Counts completed sequences in the current round: 1 after the first entry, 2 when the
     * confirmation is checked. It goes back to 0 only on a mismatch.
     */
    private int mCurrentPasswordAttempt = 0;
    private String mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");

        return inflater.inflate(
                R.layout.secure_pin_lock_screen_editor_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");

        mPinView = (PinView) view.findViewById(R.id.pin_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG,"onActivityCreated");
        mContext = getActivity();

        // The PIN lock is fetched from the app-wide lock type manager and cast; its setPassword is
        // where a confirmed PIN ends up.
        mLock = (SecurePinLockType) LockScreenApp.getApp()
                .getLockTypeManager().getLock(Common.LockType.PIN);

        mPinView.setListener(new PinView.PinListener() {

            @Override
            public void onSymbolEntered(String password) {

            }

            @Override
            public void onSequenceEntered(String password) {

                // Trace: a first "1234" makes the count 1, stores it and clears the view for
                // confirmation. A second "1234" makes it 2 and matches, so the PIN is saved. A
                // second "1243" instead resets the count to 0, so the next entry counts as a new
                // first one.
                mCurrentPasswordAttempt++;

                if (mCurrentPasswordAttempt < 2) {
                    mPassword = password;
                    Toast.makeText(mContext,
                                   "Please confirm password",
                                   Toast.LENGTH_LONG).show();

                    mPinView.defaultPassword();

                } else if (mPassword.equals(password)) {
                    Toast.makeText(mContext,
                                   "Password confirmed",
                                   Toast.LENGTH_LONG).show();

                    mPassword = password;

                    mLock.setPassword(mPassword);

                    // The counter is not reset after success, so any further sequence is compared
                    // against the same first entry again.
                    mCallback.onPasswordConfirmed();
                } else {
                    Toast.makeText(mContext,
                                   "Password not confirmed",
                                   Toast.LENGTH_LONG).show();

                    mPassword = "";

                    mPinView.defaultPassword();

                    mCurrentPasswordAttempt = 0;
                }
            }

            @Override
            public void onSymbolDeleted(String password) {

            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Without IEditorCallback on the host, attaching throws a ClassCastException naming
            // the activity.
            mCallback = (IEditorCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IEditorCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

}
