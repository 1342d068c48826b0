/*
 * Unlock screen for the PIN lock: it loads the stored PIN from the lock type manager, reshuffles
 * the PinView and reports the outcome to the host through mResultListener. The PIN is checked on
 * every symbol, so unlocking happens as soon as the typed text equals the PIN. A full sequence
 * that differs clears the view and reports a failure.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.SecurePinLockType;
import galvorix.lockscreenapp.view.PinView;

public class SecurePinLockScreenFragment extends LockScreenFragment {

    private static final String TAG = SecurePinLockScreenFragment.class
            .getSimpleName();

    private SecurePinLockType mLock;
    private PinView mPinView;
    private Context mContext;

    /**
     * Starts empty and is replaced by the stored PIN in onActivityCreated before the listener is
     * attached.
     */
    private String mPassword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.secure_pin_lock_screen_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPinView = (PinView) view.findViewById(R.id.pinView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();

        mLock = (SecurePinLockType) LockScreenApp.getApp()
                .getLockTypeManager().getLock(Common.LockType.PIN);

        mPassword = mLock.getPassword();
        Log.d(TAG,"password loaded");

        mPinView.reshuffleItems();

        mPinView.setListener(new PinView.PinListener() {
            @Override
            public void onSymbolEntered(String password) {

                // Compared after each symbol, so with PIN "1234" success fires on the fourth key
                // without waiting for the sequence to end.
                if (mPassword.equals(password))
                    mResultListener.onSuccessUnlock();

            }

            @Override
            public void onSequenceEntered(String password) {
                // Only a mismatching full sequence counts as a failure: the entry is cleared and
                // onFailUnlock is reported. A matching one has already unlocked on its last
                // symbol.
                if (!mPassword.equals(password)) {
                    mPinView.defaultPassword();
                    mResultListener.onFailUnlock();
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
            // mResultListener is not declared here but is assigned from the host, which must
            // implement IResultCallback, or attaching throws a ClassCastException.
            mResultListener = (IResultCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IResultCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
