/*
 * Describes one app or entry the user can lock: its ApplicationInfo and APK file, icon, labels,
 * lock flag, type, handler type string and the list of TargetIntent records that identify it.
 * DataSource matches these intents by package against the targeted set to set the lock flag, and
 * it saves them into the targets table. The adapter's Sectionable interface groups models by
 * TargetType through getSectionableField.
 */
package galvorix.lockscreenapp.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import galvorix.lockscreenapp.adapter.TargetsAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TargetModel implements TargetsAdapter.Sectionable {

	/**
	 * One launchable entry of a target, identified by action, activity name and package. It is
	 * Serializable, so instances can go through Java serialization.
	 */
	public static class TargetIntent implements Serializable {
		private static final String TAG = TargetIntent.class.getSimpleName();
		private String mAction;
		private String mActivityName;
		private String mPackageName;

		public String getAction() {
			return mAction;
		}

		public void setAction(String mAction) {
			this.mAction = mAction;
		}

		public String getActivity() {
			return mActivityName;
		}

		public void setActivity(String mActivity) {
			this.mActivityName = mActivity;
		}

		public String getPackage() {
			return mPackageName;
		}

		public void setPackage(String mPackage) {
			this.mPackageName = mPackage;
		}

		/**
		 * Two intents are equal only when all three fields of this object are non-null and match
		 * the other object's fields case-insensitively, so a null on this side gives false even
		 * when the other side is also null. Any argument that is not a TargetIntent lands in the
		 * ClassCastException branch and gives false.
		 */
		@Override
		public boolean equals(Object intent) {
			boolean result = false;

			try {
				TargetIntent newIntent = (TargetIntent) intent;
				if (this.mAction != null && this.mAction.equalsIgnoreCase(newIntent.getAction())
						&& this.mActivityName != null && this.mActivityName
								.equalsIgnoreCase((newIntent.getActivity())) && this.mPackageName !=null
						&& this.mPackageName
						.equalsIgnoreCase((newIntent.getPackage())))
					result = true;

			} catch (ClassCastException e) {
				Log.e(TAG,
						"Object has uncompatible type:" + e.getMessage());
				result = false;
			}

			return result;
		}
	}

	public enum TargetType {
		GENERAL, ADVANCED
	}

	public static String SYSTEM_APP_TYPE = "System application";
	public static String THIRD_PARTY__APP_TYPE = "Third-party application";

	private File mApkFile;
	private ApplicationInfo mInfo;
	private Drawable mIcon;
	private String mIconName;
	private String mAppLabel;
	private String mAppSubLabel;
	private boolean mIsLocked = false;
	private TargetType mType;
	private String mHanterType;
	private ArrayList<TargetIntent> mIntentList;
	

	public TargetModel() {
		mIntentList = new ArrayList<TargetModel.TargetIntent>();
	}

	/**
	 * The file points at the installed APK path from sourceDir. Models built with the empty
	 * constructor have neither info nor file.
	 */
	public TargetModel(ApplicationInfo info) {
		mInfo = info;
		mApkFile = new File(info.sourceDir);
		mIntentList = new ArrayList<TargetModel.TargetIntent>();
	}

	public ApplicationInfo getAppInfo() {
		return mInfo;
	}

	public String getApplicationPackageName() {
		return mInfo.packageName;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public String getIconName() {
		return mIconName;
	}

	public void setIconName(String mIconName) {
		this.mIconName = mIconName;
	}

	public String getLabel() {
		return mAppLabel;
	}

	public void setLabel(String mLabel) {
		this.mAppLabel = mLabel;
	}

	public String getSubLabel() {
		return mAppSubLabel;
	}

	public void setSubLabel(String appSubLabel) {
		this.mAppSubLabel = appSubLabel;
	}

	public boolean isLocked() {
		return mIsLocked;
	}

	public void setLock(boolean val) {
		mIsLocked = val;
	}

	public TargetType getType() {
		return mType;
	}

	public void setType(TargetType mType) {
		this.mType = mType;
	}

	public String getHanterType() {
		return mHanterType;
	}

	public void setHanterType(String desc) {
		this.mHanterType = desc;
	}

	public void addIntent(TargetIntent intent) {
		mIntentList.add(intent);
	}

	public ArrayList<TargetIntent> getIntentList() {
		return mIntentList;
	}

	/**
	 * mType has no default value, so setType must be called before the model is grouped into
	 * sections.
	 */
	@Override
	public String getSectionableField() {
		return mType.toString();
	}
	
}
