/*
 * Value holder for one parsed log entry: the full text, the log action, and the intent's action,
 * category, flag, component package and launch activity, all as strings. getTargetIntent turns it
 * into a new TargetModel.TargetIntent using only the action, package and launch activity. The
 * category, flag and message are not carried over.
 */
package galvorix.lockscreenapp.model;

public class LogMessageModel {

	private String mFullMessage;
	private String mLogAction;
	private String mIntentAction;
	private String mIntentCategory;
	private String mIntentFlag;
	private String mIntentCmpPackage;
	private String mIntentCmpLaunchActivity;

	public LogMessageModel(String fullMessage, String logAction,
			String intentAction, String intentCategory, String intentFlag,
			String intentCmpPackage, String intentCmpLaunchActivity) {
		super();
		this.mFullMessage = fullMessage;
		this.mLogAction = logAction;
		this.mIntentAction = intentAction;
		this.mIntentCategory = intentCategory;
		this.mIntentFlag = intentFlag;
		this.mIntentCmpPackage = intentCmpPackage;
		this.mIntentCmpLaunchActivity = intentCmpLaunchActivity;
	}

	/**
	 * Every field starts null, so each one has to be filled later through its setter.
	 */
	public LogMessageModel() {
	}

	/**
	 * A fresh object is built on each call, so edits to it don't reach this model. Null fields
	 * pass through unchanged, and TargetIntent.equals treats a null field on its own side as no
	 * match.
	 */
	public TargetModel.TargetIntent getTargetIntent() {
		TargetModel.TargetIntent intent = new TargetModel.TargetIntent();
		intent.setAction(mIntentAction);
		intent.setActivity(mIntentCmpLaunchActivity);
		intent.setPackage(mIntentCmpPackage);
		return intent;
	}

	public String getIntentAction() {
		return mIntentAction;
	}

	public void setIntentAction(String intentAction) {
		this.mIntentAction = intentAction;
	}

	public String getIntentCategory() {
		return mIntentCategory;
	}

	public void setIntentCategory(String intentCategory) {
		this.mIntentCategory = intentCategory;
	}

	public String getIntentFlag() {
		return mIntentFlag;
	}

	public void setIntentFlag(String intentFlag) {
		this.mIntentFlag = intentFlag;
	}

	public String getIntentCmpPackage() {
		return mIntentCmpPackage;
	}

	public void setIntentCmpPackage(String intentCmpPackage) {
		this.mIntentCmpPackage = intentCmpPackage;
	}

	public String getIntentCmpLaunchActivity() {
		return mIntentCmpLaunchActivity;
	}

	public void setIntentCmpLaunchActivity(String intentCmpLaunchActivity) {
		this.mIntentCmpLaunchActivity = intentCmpLaunchActivity;
	}

	public String getFullMessage() {
		return mFullMessage;
	}

	public void setFullMessage(String fullMessage) {
		this.mFullMessage = fullMessage;
	}

	public String getLogAction() {
		return mLogAction;
	}

	public void setLogAction(String logAction) {
		this.mLogAction = logAction;
	}
}
