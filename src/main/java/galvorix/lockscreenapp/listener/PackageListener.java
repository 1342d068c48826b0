/*
 * Polls ActivityManager every 500 ms on a background thread for the package of the top running
 * task. It reports a change of that package through onTopTaskChanged. It reports
 * onTargetedPackageLaunched on every poll while the top package is in the data source's targeted
 * set. start and stop only flip a volatile flag and replace mThread, so at most one poll loop
 * keeps running.
 */
package galvorix.lockscreenapp.listener;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import galvorix.lockscreenapp.LockScreenApp;

public class PackageListener {
	
	private static final String TAG = PackageListener.class.getSimpleName();
	
	private static final long SLEEP_INTERVAL = 500;
	
	public interface PackageListenerCallback {
		void onTargetedPackageLaunched(String packageName);

		void onTopTaskChanged(String packageName);
	}

	private Runnable mWorkingRunnable = null;
	
	private ActivityManager mActivityManager = null;
	private volatile String mCurrentPackage = null;
	/**
	 * A true value means "not running", which lets the first start proceed; stop sets it back to
	 * true.
	 */
	private volatile boolean mThreadKillFlag = true;
	private volatile Thread mThread = null;
	
	private PackageListenerCallback mCallback;
	
	public PackageListener(Context context) {
		mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		mCurrentPackage = "";
		
		mWorkingRunnable = new Runnable() {
			@Override
			public void run() {
				runListener();					
			}
		};
	}

	
	public void start(PackageListenerCallback callback) {
		Log.d (TAG, "start");
		// A second start while the loop is running is ignored, including its new callback.
		if(mThreadKillFlag) {
			Log.d (TAG, "start:thread starting...");
			mCallback = callback;
			mThreadKillFlag = false;
			mThread = new Thread(mWorkingRunnable);
			mThread.start();
		} else {
			Log.d (TAG, "start:thread allready running...");
		}
	}
	
	public void stop(){
		Log.d(TAG, "stop");
		mThreadKillFlag = true;
	}

	private void runListener() {
			String currentPackage;

			// The thread identity check makes an old loop exit after a quick stop and start: that
			// start clears the flag again, but mThread now points to the new thread.
			while (!mThreadKillFlag && mThread == Thread.currentThread()) {
				currentPackage = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
				// mCurrentPackage starts as "", so the first poll always reports a change.
				if (!mCurrentPackage.equals(currentPackage)) {
					mCurrentPackage = currentPackage; 
					mCallback.onTopTaskChanged(currentPackage);
				}
				
				// This is not limited to changes: a targeted app that stays on top triggers the
				// callback about twice a second.
				if (LockScreenApp.getApp().getDataSource().getTargetedSet().contains(
						currentPackage)) {
					mCallback.onTargetedPackageLaunched(currentPackage);
				}
					
				
				try {
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

	}

}
