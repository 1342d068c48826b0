/*
 * Guards the lock screen with the bomb lock. Cut wires go to a BombPasswordManager built with the
 * stored sequence. onMatch unlocks at once, while onDisagree starts the bomb countdown and shows
 * the PIN pad as a last chance. A PIN equal to the stored one cancels the countdown and unlocks.
 * That check runs on each entered symbol as well as on a full sequence. A wrong full PIN, or the
 * countdown finishing after it was started, plays an explosion and then a looping alarm, and the
 * failure is reported only when the alarm period ends. All sound paths share mMediaPlayer and
 * mAlarmTimer, and releaseMp ends both; it runs before each success report and in onDestroy. The
 * host activity must implement IResultCallback.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.BombPasswordManager;
import galvorix.lockscreenapp.manager.IPasswordManagerCallback;
import galvorix.lockscreenapp.model.BombLockType;
import galvorix.lockscreenapp.view.BombPinView;
import galvorix.lockscreenapp.view.BombPinViewDisplay;
import galvorix.lockscreenapp.view.BombView;

import java.util.ArrayList;

public class BombLockScreenFragment extends LockScreenFragment {
    private static final String TAG = BombLockScreenFragment.class.getSimpleName();
    /**
     * This is the left and right volume for both sounds, on MediaPlayer's 0 to 1 scale.
     */
    private static final float SOUND_VOLUME = 0.5f;
    /**
     * This is how long the looping alarm plays before the failure is reported, in milliseconds:
     * 10000 is 10 seconds.
     */
    private static final int ALARM_DURATION = 10000;
    private Context mContext;

    private BombLockType mLock;

    private BombView mBomb;
    private BombPasswordManager mPasswordManager;
    private MediaPlayer mMediaPlayer;
    private CountDownTimer mAlarmTimer;

    private BombPinView mBombPinView;
    private BombPinViewDisplay mPinViewDisplay;

    private String mPinPassword = "";

    private boolean mDisagreeWithWrongWire = true;
    /**
     * It is set only when onDisagree starts the bomb countdown. It guards every cancelTimer call
     * and the timer-finished failure path.
     */
    private boolean mBombTimerStarted = false;

    private int MAX_STREAMS = 5;

    private int mSoundBombBurstedId;
    private int mSoundAlarmId;
    private boolean mIsFailSoundStarted = false;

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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        mLock = (BombLockType) LockScreenApp.getApp().getLockTypeManager().getLock(Common.LockType.BOMB);
        // getPassword() is dereferenced here, so the lock must already hold a wire sequence before
        // this screen opens.
        Log.d(TAG, "BombPassword size" + mLock.getPassword().size());
        mPinPassword = mLock.getPinPassword();

        // Unlike the editor, this manager receives the stored sequence to check cuts against.
        mPasswordManager = new BombPasswordManager(mLock.getPassword(),
                new IPasswordManagerCallback() {

                    @Override
                    public void onMatch(ArrayList password) {
                        Log.d(TAG, "Password manager:onMatch:");
                        Toast.makeText(mContext, "Password accepted!",
                                Toast.LENGTH_SHORT).show();
                        // Any sound still playing is stopped before success is reported.
                        releaseMp();
                        mResultListener.onSuccessUnlock();
                    }

                    @Override
                    public void onDisagree() {
                        Log.d(TAG, "Password manager:onDisagree:");
                        Toast.makeText(mContext, "Quckly Enter the Pin",
                                Toast.LENGTH_SHORT).show();
                        mBombPinView.setVisibility(View.VISIBLE);
                        mPinViewDisplay.setVisibility(View.VISIBLE);
                        // The countdown is flagged as started so that PIN checks and onDestroy
                        // know to cancel it.
                        mBomb.startTimer();
                        mBombTimerStarted = true;
                    }
                });
        mBomb.setListener(new BombView.WireCutListener() {

            @Override
            public void onTimerFinished() {
                // Only a countdown that this screen started leads to the explosion and a failure
                // report.
                if (mBombTimerStarted) {
                        playbackAlarmSound(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mResultListener.onFailUnlock();
                            }
                        });
                    }
                }

            @Override
            public void onTimeExpired() {
            }

            @Override
            public void onWireCut(int number) {
                Log.d(TAG, "Bomb:onWireCut");
                mPasswordManager.sendPasswordItem(new Long(number));
            }
        });

        mBombPinView.setListener(new BombPinView.PinListener() {

            @Override
            public void onSymbolEntered(String text) {
                Log.d(TAG, "PinView:onSymbolEntered");
                mPinViewDisplay.addSymbol();
                // The text of each entered symbol is compared with the stored PIN, so a match can
                // unlock before onSequenceEntered is reached.
                if (mPinPassword.equals(text)) {
                    Toast.makeText(mContext, "Pin accepted!",
                            Toast.LENGTH_SHORT).show();
                    if (mBombTimerStarted) {
                        mBomb.cancelTimer();
                    }
                    releaseMp();
                    mResultListener.onSuccessUnlock();
                }
            }

            @Override
            public void onSymbolDeleted(String text) {
                mPinViewDisplay.delSymbol();
            }

            @Override
            public void onSequenceEntered(String text) {
                Log.d(TAG, "PinView:onSequenceEntered: submit password");

                // The same comparison runs for a complete sequence.
                if (mPinPassword.equals(text)) {
                    Toast.makeText(mContext, "Pin accepted!",
                            Toast.LENGTH_SHORT).show();
                    if (mBombTimerStarted) {
                        mBomb.cancelTimer();
                    }
                    releaseMp();
                    mResultListener.onSuccessUnlock();
                } else {
                    Toast.makeText(mContext, "Pin wrong!",
                            Toast.LENGTH_SHORT).show();
                    if (mBombTimerStarted) {
                        Log.d(TAG, "Mediaplayer onCompletion: cancel timer");
                        // On a wrong PIN the countdown is stopped, so onTimerFinished cannot start
                        // a second explosion on top of this one.
                        mBomb.cancelTimer();
                    }
                    // While the alarm plays, the wires, the manager and the pad are reset to their
                    // starting state.
                    mBomb.loadDefaultWireBitmaps();
                    mPasswordManager.reset();
                    mBombPinView.defaultPassword();
                    mPinViewDisplay.resetDisplay();
                    // Failure is reported only after the explosion has played and the alarm period
                    // has run out.
                    playbackAlarmSound(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d(TAG, "Mediaplayer onCompletion");
                            mResultListener.onFailUnlock();
                        }
                    });
                }
            }
        });
        
        super.onActivityCreated(savedInstanceState);
    }

    // Plays the explosion, then loops the alarm for ALARM_DURATION before notifying the listener
    private void playbackAlarmSound(final MediaPlayer.OnCompletionListener listener) {
        // An earlier explosion or alarm still going is ended first.
        releaseMp();
        // The explosion plays once, and its completion listener swaps in the alarm.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.bomb_explosion);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setVolume(SOUND_VOLUME, SOUND_VOLUME);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "Mediaplayer onCompletion");
                releaseMp();

                // The alarm loops, so the countdown below, not the sound itself, decides when it
                // stops.
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.security_alarm);
                mMediaPlayer.setVolume(SOUND_VOLUME, SOUND_VOLUME);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();

                // The interval equals the duration, so onFinish fires once after 10 seconds and
                // onTick has nothing to do.
                mAlarmTimer = new CountDownTimer(ALARM_DURATION, ALARM_DURATION) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // The caller's listener runs before the player is released, then releaseMp
                        // stops the alarm.
                        listener.onCompletion(mMediaPlayer);
                        releaseMp();
                    }
                };
                mAlarmTimer.start();
            }
        });
        // This starts the explosion. Everything after it happens in the completion callbacks.
        mMediaPlayer.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // mResultListener is not declared in this class; the host activity must implement
            // IResultCallback to fill it.
            mResultListener = (IResultCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IResultCallback");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A bomb countdown still running would play and report a failure to a gone screen.
        if (mBombTimerStarted) {
            mBomb.cancelTimer();
        }
        // The sound and the alarm countdown end along with the screen.
        releaseMp();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    private void releaseMp() {
        // The alarm's countdown is cancelled too, so no failure is reported once the sound is
        // gone. The null check plus nulling makes repeated calls harmless, for example onDestroy
        // after the alarm timer has already released the player.
        if (mAlarmTimer != null) {
            // Cancelling a countdown that has already finished, as after onFinish, has no further
            // effect.
            mAlarmTimer.cancel();
        }
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
