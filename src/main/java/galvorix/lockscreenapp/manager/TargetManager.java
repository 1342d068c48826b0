/*
 * Builds the list of predefined targets and launchable apps that can be chosen, and finds the one
 * that matches a listener type and package. The first TargetManager created parses the predefined
 * targets from a raw JSON resource into the static advancedTargets list and sorts them by label.
 * getAvailableTargetModels copies that list and appends each installed launchable app other than
 * this one. An app is appended only if no existing entry has an intent equal to the app's first
 * intent; when one does, only the app's icon is copied onto that entry. getTargetModelByHunterType
 * searches this combined list.
 */
package galvorix.lockscreenapp.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.model.TargetModel;
import galvorix.lockscreenapp.model.TargetModel.TargetIntent;
import galvorix.lockscreenapp.parser.JSONParser;
import galvorix.lockscreenapp.util.VersionLogParsingUtils;

import java.io.File;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TargetManager {

	private static final String TAG = TargetManager.class.getSimpleName();
	/**
	 * Regex checked against the APK path, so a path under /system marks the app as a system app.
	 */
	private static String SYSTEM_APP_PATTERN = "^/system.+";

	/**
	 * Shared by all instances and filled only while null, so later constructors reuse the parsed
	 * list.
	 */
	public static ArrayList<TargetModel> advancedTargets = null;

	public TargetManager(Context context) {

		if (advancedTargets == null) {
			advancedTargets = JSONParser
					.parsePredefinedTargetList(readRawJSONFile(), context);
			Collections.sort(advancedTargets, ALPHA_COMPARATOR);
		}
	}

	/**
	 * Predefined targets come first, then installed apps not already covered, each group in label
	 * order. The copied list holds the same objects as advancedTargets, so icon updates made by
	 * addTargetModelToList change the objects in the static list too.
	 */
	public ArrayList<TargetModel> getAvailableTargetModels(Context context) {
		ArrayList<TargetModel> availableTargetModels = new ArrayList<TargetModel>();
		availableTargetModels.addAll(advancedTargets);
		ArrayList<TargetModel> installedTargetModels = getInstalledTargetModels(context);

		for (int i = 0; i < installedTargetModels.size(); i++) {
			addTargetModelToList(availableTargetModels,
					installedTargetModels.get(i));
		}

		return availableTargetModels;
	}

	/**
	 * Returns null when hunterType is null, when it is the package-listener type and packName is
	 * null, or when no model fits. For the phone-state type the first model of that type is
	 * returned. For package listeners each later model with an intent naming packName overwrites
	 * target, because the inner break leaves only the intent loop, so the last such model is
	 * returned.
	 */
	public TargetModel getTargetModelByHunterType(Context context,
			String hunterType, String packName) {
		Log.d(TAG, "getTargetModelByHunterType pack:" + packName);
		TargetModel target = null;

		if ((hunterType == null)
				|| ((hunterType.equalsIgnoreCase(Common.HanterType.PACKAGE_LISTENER)) & packName == null)) {
		} else {
			ArrayList<TargetModel> models = getAvailableTargetModels(context);

			Log.d(TAG,
					"getTargetModelByHunterType available models count:"
							+ models.size());
			for (int i = 0; i < models.size(); i++) {

				if ((models.get(i).getHanterType()
						.equalsIgnoreCase(Common.HanterType.PACKAGE_LISTENER))
						& hunterType.equalsIgnoreCase(Common.HanterType.PACKAGE_LISTENER)) {
					Log.d(TAG, "getTargetModelByHunterType model:"
							+ models.get(i).getLabel());

					for (int j = 0; j < models.get(i).getIntentList().size(); j++) {
						Log.d(TAG,
								"getTargetModelByHunterType package:"
										+ models.get(i).getIntentList().get(j)
												.getPackage());
						if ((models.get(i).getIntentList().get(j).getPackage())
								.equals(packName)) {
							target = models.get(i);
							break;
						}
					}

				}

				if (((models.get(i).getHanterType())
						.equalsIgnoreCase(Common.HanterType.PHONE_STATE_LISTENER))
						& hunterType.equalsIgnoreCase(Common.HanterType.PHONE_STATE_LISTENER)) {
					target = models.get(i);
					break;
				}
			}
		}
		return target;
	}

	private ArrayList<TargetModel> getInstalledTargetModels(Context context) {
		final ArrayList<TargetModel> items;

		final PackageManager pm = context.getPackageManager();
		// Load installed packages from PackageManager
		List<ApplicationInfo> apps = pm
				.getInstalledApplications(0);

		if (apps == null) {
			apps = new ArrayList<ApplicationInfo>();
		}

		items = new ArrayList<TargetModel>(apps.size());

		String pkg;

		for (int i = 0; i < apps.size(); i++) {
			pkg = apps.get(i).packageName;
			Intent intent;
			Log.d("APPLICATION:", pkg);
			// Skips this app itself and every package that has no launch intent.
			if (!pkg.equalsIgnoreCase(context.getPackageName())) {
				intent = context.getPackageManager()
						.getLaunchIntentForPackage(pkg);
				if (intent != null) {
					TargetModel app = new TargetModel(apps.get(i));
					app.setType(TargetModel.TargetType.GENERAL);
					app.setHanterType(Common.HanterType.PACKAGE_LISTENER);
					File apkFile = new File(apps.get(i).sourceDir);
					// Icon, label and sub-label are set only when the APK file exists; otherwise
					// the model keeps whatever the TargetModel constructor gave it.
					if (apkFile.exists()) {
						Drawable icon = apps.get(i).loadIcon(pm);
						if (icon == null) {
							icon = context
									.getResources()
									.getDrawable(
											android.R.drawable.sym_def_app_icon);
						}
						app.setIcon(icon);
						CharSequence label = apps.get(i).loadLabel(pm);
						if (label == null) {
							app.setLabel(pkg);
						} else {
							app.setLabel(label.toString());
						}
						String path = apkFile.getPath();
						if (VersionLogParsingUtils.isStringMatchesPattern(path,
								SYSTEM_APP_PATTERN)) {
							app.setSubLabel(TargetModel.SYSTEM_APP_TYPE);
						} else {
							app.setSubLabel(TargetModel.THIRD_PARTY__APP_TYPE);
						}
					}

					// Records the package, action and short activity class name of the launch
					// intent; addTargetModelToList compares this first intent to find duplicates.
					TargetIntent targetIntent = new TargetIntent();
					targetIntent.setPackage(intent.getPackage());
					targetIntent.setAction(intent.getAction());
					targetIntent.setActivity(intent.getComponent()
							.getShortClassName());

					app.addIntent(targetIntent);

					items.add(app);
				}
			}
		}
		Collections.sort(items, ALPHA_COMPARATOR);
		return items;
	}

	/**
	 * Returns false and adds nothing when the model has no intents, or when an existing model has
	 * an intent equal to the model's first intent. In that second case, the first such existing
	 * model receives a new drawable made from the model's icon state.
	 */
	private static boolean addTargetModelToList(
			ArrayList<TargetModel> models,
			TargetModel model) {
		boolean isAdd = true;
		if (model.getIntentList().size() != 0) {

			for (int i = 0; i < models.size(); i++) {
				ArrayList<TargetIntent> intents = models.get(i)
						.getIntentList();

				if (intents != null) {
					for (int j = 0; j < intents.size(); j++) {

						if (intents.get(j).equals(
								model.getIntentList().get(0))) {
							models.get(i)
									.setIcon(
											model.getIcon()
													.getConstantState()
													.newDrawable());
							isAdd = false;
							break;
						}
					}
					if (!isAdd) {
						break;
					}
				}
			}

			if (isAdd) {
				models.add(model);
			}
		}

		return isAdd;
	}

	/**
	 * Compares labels with the Collator for the default locale, so the order follows that locale's
	 * rules rather than raw character codes.
	 */
	public static final Comparator<TargetModel> ALPHA_COMPARATOR = new Comparator<TargetModel>() {

		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(TargetModel object1, TargetModel object2) {
			return sCollator.compare(object1.getLabel(), object2.getLabel());
		}
	};

	/**
	 * Reads the whole resource into a buffer sized by available() and decodes it with the platform
	 * default charset; any exception leaves the result null.
	 */
	private static String readRawJSONFile() {
		String jSonRes = null;
		try {
			InputStream in = LockScreenApp
					.getAppContext()
					.getResources()
					.openRawResource(R.raw.predefined_intents);
			byte[] b = new byte[in.available()];
			in.read(b);
			in.close();
			jSonRes = new String(b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("JSONRES:", jSonRes);
		return jSonRes;
	}
}
