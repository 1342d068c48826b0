/*
 * Keeps the list of target models and the set of targeted package names, loading both through
 * DBManager and TargetManager on construction. After either collection changes, setLocksForModels
 * marks as locked each model whose intents name a targeted package. saveTargetedList rewrites the
 * targets table from a model list, records in Prefs whether any model uses the phone-state
 * listener, and reloads the set. Later replacements and edits of both volatile collections happen
 * inside blocks synchronized on this object, but the getters return the live collections without
 * locking.
 */
package galvorix.lockscreenapp.model;

import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.manager.DBManager;
import galvorix.lockscreenapp.manager.TargetManager;
import galvorix.lockscreenapp.service.EventListenerService;

import java.util.ArrayList;
import java.util.HashSet;

/*
 * Holds the available target apps and the set of targeted packages
 * */
public class DataSource {

	private volatile ArrayList<TargetModel> mAvailableTargetModels;
	private volatile HashSet<String> mTargetedSet;

	private DBManager mDBManager;
	private TargetManager mTargetManager;

	private static final String TAG = DataSource.class.getSimpleName()
			+ EventListenerService.class.getSimpleName();


	public DataSource() {

		// init managers
		mDBManager = new DBManager(LockScreenApp
				.getAppContext());
		// init Targeted set from DB
		mTargetedSet = mDBManager.getTargetedSet();
		// init available target modeles
		mTargetManager = new TargetManager(LockScreenApp.getAppContext());
		mAvailableTargetModels = mTargetManager
				.getAvailableTargetModels(LockScreenApp
						.getAppContext());
		setLocksForModels();
	}

	/*
	 * Clear target table (DB) and write targets from models list
	 */
	public void saveTargetedList(ArrayList<TargetModel> models) {
		// The table is cleared first so the rows written below replace the saved targets instead
		// of being added to them.
		mDBManager.clearTable(DBManager.Tables.TARGETS);

		boolean savePhoneListener = false;
		for (int i = 0; i < models.size(); i++) {
			// One model with the phone-state listener type, compared without case, is enough to
			// turn the incoming call lock on.
			if (Common.HanterType.PHONE_STATE_LISTENER.equalsIgnoreCase(models
					.get(i).getHanterType())) {
				Log.d(TAG, "set use incoming call lock");
				savePhoneListener = true;
			}

			ArrayList<TargetModel.TargetIntent> intents = models.get(i).getIntentList();
			if (intents != null) {
				for (int j = 0, k = 1; j < intents.size(); j++, k++) {
					Log.d(TAG, "Add to db intent:" + k);
					Log.d(TAG,
							"label" + intents.get(j).getPackage());
					mDBManager
							.addTargetIntent(intents
									.get(j));
				}
			}
		}
		
		// The app's own intent is added on every save, even for an empty list, so it always
		// remains among the stored targets.
		mDBManager
				.addTargetIntent(LockScreenApp.getApp().getSelfIntent());
		if (savePhoneListener) {
			Log.d(TAG, "save phone listener:");
			Prefs
					.setUseIncomingCallLock(LockScreenApp.getAppContext(),
							true);
		} else {
			Log.d(TAG, "dont save phone listener:");
			Prefs
					.setUseIncomingCallLock(LockScreenApp.getAppContext(),
							false);
		}
	
		// Reading the set back from the database keeps it and the models' lock flags in step with
		// what was just written.
		updateTargetedSet();

	}

	public HashSet<String> getTargetedSet() {
		return mTargetedSet;
	}

	public void addToTargetedSet(String target) {
		synchronized (this) {
			this.mTargetedSet.add(target);
		}
	}

	public void deleteFromTargetedSet(String key) {
		synchronized (this) {
			this.mTargetedSet.remove(key);
		}
	}

	public ArrayList<TargetModel> getAvailableTargetModels() {
		return mAvailableTargetModels;
	}

	/**
	 * The break leaves only the inner loop, so the outer loop keeps scanning and the last model
	 * with a matching package is returned; null if none matches.
	 */
	public TargetModel getTargetModelByPackageName(String packageName) {
		TargetModel model = null;
		for (int i = 0; i < mAvailableTargetModels.size(); i++) {
			for (int j = 0; j < mAvailableTargetModels.get(i).getIntentList()
					.size(); j++) {
				if (mAvailableTargetModels.get(i).getIntentList().get(j)
						.getPackage().equals(packageName)) {
					model = mAvailableTargetModels.get(i);
					break;
				}
			}
		}
		return model;

	}

	public void updateAvailableTargets() {
		synchronized (this) {
			mAvailableTargetModels = mTargetManager
					.getAvailableTargetModels(LockScreenApp
							.getAppContext());
			setLocksForModels();
		}
	}

	private void updateTargetedSet() {
		synchronized (this) {
			mTargetedSet = mDBManager.getTargetedSet();
			setLocksForModels();
		}

	}
	
	/**
	 * Flags are only ever set to true here, so a model already flagged stays flagged when its
	 * packages leave the set.
	 */
	private void setLocksForModels(){
		// set locks from db
		for (int i = 0; i < mAvailableTargetModels.size(); i++) {
			ArrayList<TargetModel.TargetIntent> intents = mAvailableTargetModels.get(i)
					.getIntentList();
			if (intents == null)
				continue;
			for (int j = 0; j < intents.size(); j++) {
				if (mTargetedSet.contains(intents.get(j).getPackage())) {
					mAvailableTargetModels.get(i).setLock(true);
				}
			}
		}
	}
}
