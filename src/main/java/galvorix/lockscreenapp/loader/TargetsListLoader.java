/*
 * Loads the list of available TargetModel items off the main thread through the support
 * AsyncTaskLoader and caches the last result in mData. onStartLoading returns the cached list at
 * once and reloads only when nothing is cached or the content has changed. deliverResult passes
 * results on only while the loader is started. onReset stops loading and drops the cache, so the
 * next start loads again.
 */
package galvorix.lockscreenapp.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.model.TargetModel;

import java.util.ArrayList;

public class TargetsListLoader extends
AsyncTaskLoader<ArrayList<TargetModel>> {

	public static final String TAG = TargetsListLoader.class.getSimpleName();

	private ArrayList<TargetModel> mData;
	private Context mContext;



	public TargetsListLoader(Context context) {
		super(context);
		Log.d(TAG, "TargetsListLoader constructor");
		mContext = context;
	}

	@Override
	public ArrayList<TargetModel> loadInBackground() {
		Log.d(TAG, hashCode() + " loadInBackground");
		// Runs on the loader's background thread and stores the result in mData before
		// deliverResult receives it.
		mData = LockScreenApp.getApp().getDataSource().getAvailableTargetModels(); 
		
		return mData;
	}

	@Override
	public void deliverResult(ArrayList<TargetModel> data) {
		if (isReset()) {
			// An async query came in while the loader is stopped
			releaseResources(data);
		} else {
			ArrayList<TargetModel> oldData = mData;
			mData = data;

			// A result that arrives while the loader is stopped is cached but not delivered;
			// onStartLoading hands it over later.
			if (isStarted()) {
				super.deliverResult(data);
			}

			// Invalidate the old data as we don't need it any more.
			if (oldData != null && oldData != data) {
				releaseResources(oldData);
			}
		}


	}

	@Override
	protected void onStartLoading() {
		Log.d(TAG, hashCode() + " onStartLoading");

		if (mData != null) {
			deliverResult(mData);
		}

		// takeContentChanged also clears the pending flag, so one content change causes exactly
		// one reload.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		Log.d(TAG, hashCode() + " onStopLoading");
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		Log.d(TAG, hashCode() + " onForceLoad");
	}

	@Override
	protected void onAbandon() {
		super.onAbandon();
		Log.d(TAG, hashCode() + " onAbandon");
	}

	@Override
	protected void onReset() {
		Log.d(TAG, hashCode() + " onReset");

		// Ensure the loader is stopped
		onStopLoading();

		// Dropping the cache makes the next onStartLoading call forceLoad again.
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	private void releaseResources(ArrayList<TargetModel> data) {
		//Nothing todo
	}
	

}
