/*
 * Runs a one-shot timeout on a background thread. launch sets a deadline LIMIT_INTERVAL after the
 * given time and starts a worker that sleeps in steps of a tenth of the limit. When the deadline
 * passes, the worker sends empty message 0 to the handler, unless release has set the kill flag
 * first. A release is noticed at the next step, and expiry can be noticed up to one step late.
 */
package galvorix.lockscreenapp.util;

import android.os.Handler;
import android.util.Log;

import galvorix.lockscreenapp.fragment.DoorEditorFragment;

public class Stopper {
    private final static String TAG = Stopper.class.getSimpleName() + " " + DoorEditorFragment.class.getSimpleName();
    private long LIMIT_INTERVAL = 3000; // 3 sec
    private long SLEEP_INTERVAL;
    private long DIVIDER = 10;
    private long mLimitTime;
    private Runnable mWorkingRunnable = null;
    private volatile boolean mThreadKillFlag = true;
    private Handler mHandler;

    public Stopper(Handler handler) {
        mHandler = handler;
        // With the default 3000 ms limit, the worker checks every 300 ms.
        SLEEP_INTERVAL = LIMIT_INTERVAL / DIVIDER;
        mWorkingRunnable = new Runnable() {

            @Override
            public void run() {
                while (!mThreadKillFlag) {
                    if (System.currentTimeMillis() < mLimitTime) {
                        try {
                            Thread.sleep(SLEEP_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                // Checked again after the loop, so a release during the last sleep suppresses the
                // message. Setting the flag back marks the timeout as finished.
                if (!mThreadKillFlag) {
                    mThreadKillFlag = true;

                    Log.d(TAG, "notifyTimeExpired");
                    mHandler.sendEmptyMessage(0);
                }

            }
        };
    }

    public void setLimitInterval(long val) {
        LIMIT_INTERVAL = val;
        // Uses integer division. The deadline is only computed in launch, so a new limit takes
        // effect from the next launch.
        SLEEP_INTERVAL = LIMIT_INTERVAL / DIVIDER;
    }

    public void launch(long time) {
        Log.d(TAG, "launch");
        Thread thread = new Thread(mWorkingRunnable);
        // time must come from System.currentTimeMillis. The limit and the kill flag are set before
        // start so the new thread sees them, and a release right after launch still counts.
        mLimitTime = LIMIT_INTERVAL + time;
        mThreadKillFlag = false;
        thread.start();

    }

    public void release() {
        Log.d(TAG, "release");
        mThreadKillFlag = true;
    }

}
