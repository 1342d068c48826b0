/*
 * Sets up the app-wide objects when the process starts and exposes them through getters. onCreate
 * first records the singleton and context, then creates the data source, stores the app's own
 * launch intent as a target and creates the lock manager. It then registers one receiver and reads
 * the email credentials from Prefs. Activities add themselves to a tracked list so that screen-off
 * can finish all of them at once. Sending a photo runs on an AsyncTask that checks connectivity
 * first and then posts the file to the recipients built from Prefs.
 */
package galvorix.lockscreenapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import galvorix.lockscreenapp.manager.EmailManager;
import galvorix.lockscreenapp.manager.LockTypeManager;
import galvorix.lockscreenapp.model.DataSource;
import galvorix.lockscreenapp.model.TargetModel;

import java.io.File;
import java.util.ArrayList;

public class LockScreenApp extends Application {

	private static final String TAG = LockScreenApp.class.getSimpleName();

	private BroadcastReceiver mReceiver;
	private static TargetModel.TargetIntent mSelfIntent;
	/**
	 * Set in onCreate, so getApp and getAppContext return null if they are called before it runs.
	 */
	private static LockScreenApp mApp = null;
	private static Context mContext = null;
	private ArrayList<FragmentActivity> mActivityList;
	private DataSource mDataSource;
	private EmailManager mEmailManager = null;
	private LockTypeManager mLockManager = null;

	public static final int MULTI_LOCK_LIMIT = 2;

	public static LockScreenApp getApp() {
		return mApp;
	}

	public static Context getAppContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate");
		mApp = this;
		mContext = getApplicationContext();
		mActivityList = new ArrayList<FragmentActivity>();
		mSelfIntent = new TargetModel.TargetIntent();
		mDataSource = new DataSource();
		// Requires the package to declare a launcher activity, because the returned intent and its
		// component are dereferenced here without checks.
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
		mSelfIntent.setPackage(intent.getPackage());
		mSelfIntent.setAction(intent.getAction());
		mSelfIntent.setActivity(intent.getComponent().getShortClassName());
		mLockManager = new LockTypeManager(mApp);
		// One receiver serves both filters and branches on the action. Package add or remove
		// refreshes the available targets, and screen-off finishes every tracked activity.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG + " onReceive", intent.getAction());
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
						|| intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					mDataSource.updateAvailableTargets();

				}
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					clearTrackList();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter matches them only with this
		// scheme. Screen-off has no data, which is why it is registered with its own filter.
		intentFilter.addDataScheme("package");
		registerReceiver(mReceiver, intentFilter);
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		initEmailManagerParams();
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public LockTypeManager getLockTypeManager() {
		return mLockManager;
	}

	/**
	 * Stores the arguments in fields that the background task reads, then starts that task off the
	 * main thread.
	 */
	public void sendEmailMessage(String path, String target) {
		mPhotoPath = path;
		mBlockedTarget = target;
		new EmailSenderAsync().execute();
	}

	public void sendEmailHttpPost() {
		hasInternetConnection();
	}

	private class EmailSenderAsync extends AsyncTask<Object, String, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean sent) {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if (!hasInternetConnection()) {
				return false;
			}
			return EmailManager.sendPhotoToServer(getReceipientList(), new File(mPhotoPath));
		}
	}

	String mPhotoPath;
	String mBlockedTarget;

	public TargetModel.TargetIntent getSelfIntent() {
		return mSelfIntent;
	}

	public void addToTrackList(FragmentActivity fa) {
		mActivityList.add(fa);
	}

	/**
	 * Compares by reference and finishes only the first match before removing it from the list. An
	 * activity that is not in the list is left alone.
	 */
	public void removeFromTrackList(FragmentActivity fa) {
		for (int i = 0; i < mActivityList.size(); ++i) {
			if (mActivityList.get(i) == fa) {
				mActivityList.get(i).finish();
				break;
			}
		}
		mActivityList.remove(fa);
	}

	/**
	 * Finishes every tracked activity first and then empties the list, so nothing stays tracked
	 * after screen-off.
	 */
	public void clearTrackList() {
		for (int i = 0; i < mActivityList.size(); ++i) {
			mActivityList.get(i).finish();
		}
		mActivityList.clear();
	}

	@Override
	public void onTerminate() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * The email manager is created only when both the stored username and password are non-empty.
	 * Otherwise the field stays null.
	 */
	private void initEmailManagerParams() {
		String address = Prefs.getUser(this);
		String password = Prefs.getPassword(this);
		if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(password)) {
			mEmailManager = new EmailManager(address, password);
		}
	}

	/**
	 * Checks slots 1 to 3 in order and joins the enabled addresses with commas and no spaces. For
	 * example, with slots 1 and 3 enabled the result is address1 + "," + address3. With no slot
	 * enabled the result is an empty string.
	 */
	public String getReceipientList() {
		Log.d(TAG, "getRecepientList");
		String list = "";
		for (int i = 1; i <= 3; ++i) {
			Log.d(TAG, "getRecepientList: i=" + i);
			if (Prefs.getEmailUsing(mContext, i)) {
				Log.d(TAG, "using email: i=" + i);
				if (!list.isEmpty()) {
					list = list + ",";
				}
				Log.d(TAG, Prefs.getEmail(mContext, i));
				list = list + Prefs.getEmail(mContext, i);
			}
		}
		return list;
	}

	/**
	 * Returns true at the first connected network whose type name is WIFI or MOBILE, compared
	 * case-insensitively. Any other type is skipped. It returns false when nothing matches or when
	 * the service or the list is null.
	 */
	public boolean hasInternetConnection() {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != manager) {
			NetworkInfo[] netInfo = manager.getAllNetworkInfo();
			if (null != netInfo) {
				for (NetworkInfo ni : netInfo) {
					if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
						if (ni.isConnected()) {
							Log.d(this.toString(), "test: wifi conncetion found");
							return true;
						}
					}
					if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
						if (ni.isConnected()) {
							Log.d(this.toString(), "test: mobile connection found");
							return true;
						}
					}
				}
			}
		}
		return result;
	}
}
