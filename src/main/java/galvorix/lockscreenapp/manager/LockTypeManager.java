/*
 * Keeps one instance of each lock type in a map keyed by name, and reads and writes through Prefs
 * which lock kind is current and which lock types are chosen for single and multi mode. The
 * constructor builds the map and each updateLocks call rebuilds it; the preference getters and
 * setters do not use the map.
 */
package galvorix.lockscreenapp.manager;

import android.content.Context;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.model.BombLockType;
import galvorix.lockscreenapp.model.DoorLockType;
import galvorix.lockscreenapp.model.LockType;
import galvorix.lockscreenapp.model.SafeLockType;
import galvorix.lockscreenapp.model.SecurePinLockType;
import galvorix.lockscreenapp.service.EventListenerService;

import java.util.ArrayList;
import java.util.HashMap;

public class LockTypeManager {

	private static final String TAG = LockTypeManager.class.getSimpleName() + EventListenerService.class.getSimpleName();
	/**
	 * Keyed by each lock's getName(); if two types returned the same name, the later put would
	 * replace the earlier one.
	 */
	private HashMap<String, LockType> mLocks;
	private String mCurrentLockKind;
	private Context mContext;

	public LockTypeManager(Context context) {
		mContext = context;
		updateLocks();
	}

	/**
	 * Builds a new map with one instance of each of the four lock types and replaces the old map,
	 * so a map returned earlier by getLocks keeps the old instances.
	 */
	public HashMap<String, LockType> updateLocks() {
		mLocks = new HashMap<String, LockType>();

		LockType lock = new SecurePinLockType(mContext);
		mLocks.put(lock.getName(), lock);

		lock = new BombLockType(mContext);
		mLocks.put(lock.getName(), lock);

		lock = new DoorLockType(mContext);
		mLocks.put(lock.getName(), lock);

		lock = new SafeLockType(mContext);
		mLocks.put(lock.getName(), lock);

		return mLocks;
	}

	public HashMap<String, LockType> getLocks() {
		return mLocks;
	}

	/**
	 * Order follows HashMap iteration, which is not guaranteed to match the insertion order in
	 * updateLocks.
	 */
	public ArrayList<LockType> getLockList() {
		ArrayList<LockType> locks = new ArrayList<LockType>();

		for (LockType lock : mLocks.values()) {
			locks.add(lock);
		}

		return locks;
	}

	public LockType getLock(String name) {
		return mLocks.get(name);
	}

	public String getCurrentLockKind() {
		return Prefs.getCurrentLockKind(mContext);
	}

	public void setCurrentLockKind(String lockKind) {
		Prefs.setCurrentLockKind(mContext, lockKind);
	}

	public String getActiveSingleModeLock() {
		return Prefs.getSingleLockType(mContext);
	}

	public void setActiveSingleModeLock(String lockType) {
		Prefs.setSingleLockType(mContext, lockType);
	}

	/**
	 * Slots are numbered from 1: element 0 holds slot 1 and element 1 holds slot 2.
	 */
	public String[] getActiveMultiModeLocks() {
		String[] locks = new String[]{
			Prefs.getMultiLockItemType(mContext, 1),
			Prefs.getMultiLockItemType(mContext, 2)
		};
		return locks;
	}

	/**
	 * A list with fewer than two names throws IndexOutOfBoundsException; with exactly one name,
	 * slot 1 is already saved when the exception is thrown.
	 */
	public void setActiveMultiModeLocks(ArrayList<String> locks) {
		Prefs.setMultiLockItemType(mContext, locks.get(0), 1);
		Prefs.setMultiLockItemType(mContext, locks.get(1), 2);
	}
}
