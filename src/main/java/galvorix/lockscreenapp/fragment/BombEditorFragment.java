/*
 * Lets the user set up the bomb lock in two stages: a sequence of cut wires, then a PIN entered
 * twice, both saved on the bomb lock once the PIN is confirmed. Each wire cut from BombView is
 * passed to a BombPasswordManager and counted in mCurrentItem. The Done button submits an attempt.
 * The manager answers through onMatch, which keeps the sequence and swaps the Done button for the
 * PIN pad, or through onDisagree, which resets wire entry. The PIN pad stores a first full entry
 * and compares the next one against it. A match writes both secrets to mLock and tells the host
 * activity, which must implement IEditorCallback (checked in onAttach).
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;
import galvorix.lockscreenapp.manager.BombPasswordManager;
import galvorix.lockscreenapp.manager.IPasswordManagerCallback;
import galvorix.lockscreenapp.model.BombLockType;
import galvorix.lockscreenapp.view.BombPinView;
import galvorix.lockscreenapp.view.BombPinViewDisplay;
import galvorix.lockscreenapp.view.BombView;

import java.util.ArrayList;

public class BombEditorFragment extends Fragment {
    private static final String TAG = BombEditorFragment.class.getSimpleName();
    /**
     * These are the inclusive bounds for the number of cuts in one wire attempt. Only the Done
     * handler uses them.
     */
    private static int MIN_ITEM_COUNT = 3;
    private static int MAX_ITEM_COUNT = 6;

    private Context mContext;

    private BombLockType mLock;
    private IEditorCallback mCallback;

    private BombView mBomb;
    private Button mDoneBtn;
    private BombPasswordManager mPasswordManager;
    private boolean mStartEditAllowed = false;

    private BombPinView mBombPinView;
    private BombPinViewDisplay mPinViewDisplay;

    /**
     * Holds the first PIN entry until the confirming entry is compared against it.
     */
    private String mPinPassword = "";
    /**
     * Holds the wire sequence handed over by onMatch. It stays null until then and is saved
     * together with the PIN.
     */
    private ArrayList<Long> mWiredPassword = null;

    /**
     * The two flags tell a first entry from a confirming one, for wires and for the PIN.
     * mCurrentItem counts the cuts made since the last submit or reset.
     */
    private boolean mIsFirstAttemptPassed = false;
    private boolean mIsFirstPinAttemptPassed = false;
    private int mCurrentItem = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.bomb_editor_fragment, null);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        mBomb = (BombView) view.findViewById(R.id.bomb);
        mBombPinView = (BombPinView) view.findViewById(R.id.bomb_pin_view);
        mPinViewDisplay = (BombPinViewDisplay) view.findViewById(R.id.bomb_pin_display);
        mDoneBtn = (Button) view.findViewById(R.id.btn_done);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        // Both passwords are later set on this lock object, which comes from the app's lock type
        // manager.
        mLock = (BombLockType) LockScreenApp.getApp().getLockTypeManager().getLock(Common.LockType.BOMB);
        // The manager is built without a stored sequence because the editor records a new one. The
        // lock screen passes the saved sequence instead.
        mPasswordManager = new BombPasswordManager(new IPasswordManagerCallback() {

            @Override
            public void onMatch(ArrayList password) {
                Log.d(TAG, "Password manager:onMatch:");
                Toast.makeText(mContext, "Wires sequence confirmed. Then Enter Pin",
                        Toast.LENGTH_SHORT).show();
                mWiredPassword = password;

                //hide done button
                mDoneBtn.setVisibility(View.INVISIBLE);

                //show pin view
                mBombPinView.setVisibility(View.VISIBLE);
                mPinViewDisplay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDisagree() {
                Log.d(TAG, "Password manager:onDisagree:");
                Toast.makeText(mContext, "Wires sequence not confirmed. Try again!",
                        Toast.LENGTH_SHORT).show();
                // The wires are redrawn uncut and every wire counter is cleared, so the next Done
                // is again treated as a first attempt and shows the "recorded" toast.
                mBomb.loadDefaultWireBitmaps();
                mIsFirstAttemptPassed = false;
                mPasswordManager.reset();
                mCurrentItem = 0;
            }
        });
        mBomb.setListener(new BombView.WireCutListener() {

            @Override
            public void onTimerFinished() {
                // Do nothing
            }

            @Override
            public void onTimeExpired() {
                // Do nothing
            }

            @Override
            public void onWireCut(int number) {
                Log.d(TAG, "Bomb:onWireCut");
                // Each cut wire number is boxed into a Long for the manager. For example, three
                // cuts raise mCurrentItem to 3, which is just enough for Done to accept.
                mPasswordManager.sendPasswordItem(new Long(number));
                mCurrentItem++;
            }
        });

        mDoneBtn.setVisibility(View.VISIBLE);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "Bomb:onTimeExpired: submit password");
                // Each attempt must have 3 to 6 cuts inclusive. On too few cuts only a toast
                // appears, and mCurrentItem is not reset, so further cuts add to the same count.
                // Too many can't be taken back, so the entry starts over from the first pass.
                if (mCurrentItem >= MIN_ITEM_COUNT && mCurrentItem <= MAX_ITEM_COUNT) {
                    if (!mIsFirstAttemptPassed) {
                        Toast.makeText(mContext, "Wires sequence recorded. Please confirm!",
                        Toast.LENGTH_SHORT).show();
                    }
                    // The manager closes the current attempt, then the wires are redrawn uncut so
                    // the next attempt starts from a whole bomb.
                    mPasswordManager.submitEntering();
                    mBomb.loadDefaultWireBitmaps();
                    // After the first submit, this flag only suppresses the "recorded" toast.
                    // onDisagree and a PIN mismatch clear it again.
                    mIsFirstAttemptPassed = true;
                    mCurrentItem = 0;
                } else {
                    Toast.makeText(mContext, "Password length have to be in scopes [3-6]!",
                            Toast.LENGTH_SHORT).show();
                    if (mCurrentItem > MAX_ITEM_COUNT) {
                        mPasswordManager.reset();
                        mBomb.loadDefaultWireBitmaps();
                        mIsFirstAttemptPassed = false;
                        mCurrentItem = 0;
                    }
                }
            }
        });

        mBombPinView.setListener(new BombPinView.PinListener() {

            @Override
            public void onSymbolEntered(String text) {
                Log.d(TAG, "PinView:onSymbolEntered");
                // The display gains one symbol per entered symbol and loses one per deletion, so
                // it tracks the pad's length.
                mPinViewDisplay.addSymbol();
            }

            @Override
            public void onSymbolDeleted(String text) {
                mPinViewDisplay.delSymbol();
            }

            @Override
            public void onSequenceEntered(String text) {
                Log.d(TAG, "PinView:onSequenceEntered: submit password");
                // The first complete sequence is only stored. The following one is compared
                // against it.
                if (!mIsFirstPinAttemptPassed) {
                    Toast.makeText(mContext, "Pin recorded. Please confirm!",
                            Toast.LENGTH_SHORT).show();
                    mIsFirstPinAttemptPassed = true;
                    mPinPassword = text;
                } else if (mPinPassword.equals(text)) {
                    Toast.makeText(mContext,
                            "Pin confirmed! Password saved!",
                        Toast.LENGTH_SHORT).show();
                    // The secrets are written only after the PIN is confirmed. For example, cuts
                    // 2, 5, 1 and PIN "4071" are saved together.
                    mLock.setPassword(mWiredPassword);
                    mLock.setPinPassword(mPinPassword);
                    // mCallback was set from the host activity in onAttach.
                    mCallback.onPasswordConfirmed();
                } else {
                    // On a PIN mismatch, both PIN entries are discarded and the pad is hidden.
                    // The Done button shows again, so the wires are recorded anew; mWiredPassword
                    // keeps the confirmed wires until then.
                    mPinPassword = "";
                    mIsFirstPinAttemptPassed = false;
                    mBombPinView.setVisibility(View.GONE);
                    mPinViewDisplay.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                    mIsFirstAttemptPassed = false;
                }
                // The pad and the display are cleared after every complete sequence, whatever the
                // outcome, so the next entry starts empty.
                mBombPinView.defaultPassword();
                mPinViewDisplay.resetDisplay();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IEditorCallback. If it does not, the cast failure
            // is rethrown with a message that names the activity.
            mCallback = (IEditorCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IEditorCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
