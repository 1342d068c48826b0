/*
 * Full-screen splash that waits about five seconds on a background thread, then opens
 * LockTypesActivity; the thread finishes the activity whether the wait completes or is interrupted
 * from onDestroy.
 */
package galvorix.lockscreenapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import galvorix.lockscreenapp.R;

public class SplashScreenActivity extends FragmentActivity {

    /**
     * Total wait in milliseconds, counted in 100 ms steps, so 5000 gives 50 sleeps.
     */
    private static int SPLASH_TIME_OUT = 5000;
    private Thread mLogoTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mLogoTimer = new Thread() {
            public void run() {
                try {
                    int logoTimer = 0;
                    while (logoTimer < SPLASH_TIME_OUT) {
                        // Short sleeps mean an interrupt from onDestroy surfaces as
                        // InterruptedException and skips the startActivity call.
                        sleep(100);
                        logoTimer = logoTimer + 100;
                    }
                    final Intent i = new Intent(SplashScreenActivity.this,LockTypesActivity.class);
                    startActivity(i);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the splash closes after both a full wait and an interrupted
                    // one.
                    finish();
                }
            }
        };
        mLogoTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay ends the wait, so the lock types screen doesn't open later.
        mLogoTimer.interrupt();
    }
}
