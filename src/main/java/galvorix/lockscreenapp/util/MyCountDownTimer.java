/*
 * Counts down on a Handler. Each run, first posted one interval after start, passes the remaining
 * time to onTick, subtracts the interval and reposts itself. When the remainder reaches zero or
 * below, onFinish runs instead. cancel sets a flag that stops both callbacks.
 */
package galvorix.lockscreenapp.util;

import android.os.Handler;

public abstract class MyCountDownTimer {

    private long millisInFuture;

    private long countDownInterval;

    private boolean isCanceled = false;

    private Handler mHandler;

    public MyCountDownTimer(long pMillisInFuture, long pCountDownInterval) {
        millisInFuture = pMillisInFuture;
        countDownInterval = pCountDownInterval;

        mHandler = new Handler();
    }

    public void start() {
        Runnable counter = new Runnable() {
            public void run() {
                if (millisInFuture <= 0) {
                    if (!isCanceled) {
                        onFinish();
                    }
                } else {
                    if (!isCanceled) {
                        onTick(millisInFuture);

                        // With 3000 and 1000, onTick gets 3000, 2000 and 1000 at about 1, 2 and 3
                        // seconds, and onFinish follows at about 4 seconds.
                        millisInFuture -= countDownInterval;
                        mHandler.postDelayed(this, countDownInterval);
                    }
                }
            }
        };

        mHandler.postDelayed(counter, countDownInterval);
    }

    public void cancel() {
        isCanceled = true;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
