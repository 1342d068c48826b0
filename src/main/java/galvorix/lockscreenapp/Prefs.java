/*
 * Wraps the default SharedPreferences in static getter and setter pairs, one pair per setting.
 * Every setter saves with commit, which writes synchronously and blocks the caller until the write
 * ends. Getters supply defaults when a key is absent. Those defaults are true for first start,
 * per-type first open, lock protection and secret-question use, and false for notification,
 * camera, incoming call and each email slot flag. Text settings default to an empty string and int
 * settings to 0. Numbered settings map each number to its own key; other numbers write nothing and
 * read back the default.
 */
package galvorix.lockscreenapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

	private static final String TAG = Prefs.class.getSimpleName();

	/**
	 * These strings are the storage keys. Renaming one leaves values saved under the old name
	 * unreachable.
	 */
	private static final String FIRST_START = "first_start";
	private static final String FIRST_LOCK_OPEN = "first_lock_open";
	private static final String USE_LOCK_PROTECTION = "use_lock_protection";
	private static final String SHOW_NOTIFICATION = "show_notification";
	private static final String CURRENT_LOCK_KIND = "current_lock_kind";
	private static final String MULTI_LOCK_1 = "multi_lock_1";
	private static final String MULTI_LOCK_2 = "multi_lock_2";
	private static final String CURRENT_SINGLE_LOCK = "current_lock";
	private static final String PIN_LOCK_PASSWORD = "pin_lock_password";
	private static final String BOMB_LOCK_PASSWORD = "bomb_lock_password";
	private static final String USE_SECRET_QUESTION = "use_secret_question";
	private static final String PRE_SECRET_QUESTION_ATTEMPTS = "secret_question_attempts";
	private static final String SECRET_QUESTION = "secret_question";
	private static final String SECRET_ANSWER = "secret_answer";
	private static final String USE_CAMERA = "use_camera";
	private static final String EMAIL_USERNAME = "email_username";
	private static final String EMAIL_PASSWORD = "email_password";
	private static final String EMAIL_1 = "email_1";
	private static final String EMAIL_2 = "email_2";
	private static final String EMAIL_3 = "email_3";
	private static final String EMAIL_1_USE = "email_1_use";
	private static final String EMAIL_2_USE = "email_2_use";
	private static final String EMAIL_3_USE = "email_3_use";
	private static final String EMAIL_PARAMS_PREF = "email_params";
	private static final String INCOMIG_CALL_PREF = "incoming_call";

	/**
	 * Opens the package's default preferences file, so every accessor shares one store whichever
	 * Context is passed.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setFirstStartFlag(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(FIRST_START, value).commit();
	}

	public static boolean getFirstStartFlag(Context context) {
		boolean first = getPrefs(context).getBoolean(FIRST_START, true);
		return (first);
	}

	/**
	 * The key is the base name with the type appended. For example, type "PIN" gives
	 * "first_lock_openPIN", so each lock type keeps its own flag.
	 */
	public static void setLockFirstOpenFlag(Context context, String type,
			boolean value) {
		getPrefs(context).edit().putBoolean(FIRST_LOCK_OPEN + type, value)
				.commit();
	}

	public static boolean getLockFirstOpenFlag(Context context, String type) {
		boolean first = getPrefs(context).getBoolean(FIRST_LOCK_OPEN + type,
				true);
		return (first);
	}

	public static void setUseAppLockFlag(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(USE_LOCK_PROTECTION, value)
				.commit();
	}

	public static boolean getUseAppLockFlag(Context context) {
		boolean uselock = getPrefs(context).getBoolean(USE_LOCK_PROTECTION,
				true);
		return (uselock);
	}

	public static void setShowNotificationFlag(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(SHOW_NOTIFICATION, value).commit();
	}

	public static boolean getShowNotificationFlag(Context context) {
		boolean showNotification = getPrefs(context).getBoolean(
				SHOW_NOTIFICATION, false);
		return (showNotification);
	}

	public static void setCurrentLockKind(Context context, String kind) {
		getPrefs(context).edit().putString(CURRENT_LOCK_KIND, kind).commit();
	}

	public static String getCurrentLockKind(Context context) {
		String kind = getPrefs(context).getString(CURRENT_LOCK_KIND, "");
		return (kind);
	}

	/**
	 * Only items 1 and 2 have keys, so any other item number is silently ignored.
	 */
	public static void setMultiLockItemType(Context context, String type,
			int item) {
		switch (item) {
		case 1:
			getPrefs(context).edit().putString(MULTI_LOCK_1, type).commit();
			break;
		case 2:
			getPrefs(context).edit().putString(MULTI_LOCK_2, type).commit();
			break;
		}
	}

	/**
	 * Returns an empty string both for an unset slot and for an unknown item number, so callers
	 * cannot tell these two cases apart.
	 */
	public static String getMultiLockItemType(Context context, int item) {
		String type = "";
		switch (item) {
		case 1:
			type = getPrefs(context).getString(MULTI_LOCK_1, "");
			break;
		case 2:
			type = getPrefs(context).getString(MULTI_LOCK_2, "");
			break;
		}
		return (type);
	}

	public static void setSingleLockType(Context context, String type) {
		getPrefs(context).edit().putString(CURRENT_SINGLE_LOCK, type).commit();
	}

	public static String getSingleLockType(Context context) {
		String type = getPrefs(context).getString(CURRENT_SINGLE_LOCK, "");
		return (type);
	}

	public static void setPinLockPassword(Context context, String pass) {
		getPrefs(context).edit().putString(PIN_LOCK_PASSWORD, pass).commit();
	}

	/**
	 * An empty result means no PIN has been saved yet. Callers comparing input against it need to
	 * treat that case separately.
	 */
	public static String getPinLockPassword(Context context) {
		String pass = getPrefs(context).getString(PIN_LOCK_PASSWORD, "");
		return (pass);
	}

	public static void setBombLockPassword(Context context, String pass) {
		getPrefs(context).edit().putString(BOMB_LOCK_PASSWORD, pass).commit();
	}

	/**
	 * Returns an empty string until a bomb password is saved, the same default the PIN getter
	 * uses.
	 */
	public static String getBombLockPassword(Context context) {
		String pass = getPrefs(context).getString(BOMB_LOCK_PASSWORD, "");
		return (pass);
	}

	public static void setUseSecretQuestionFlag(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(USE_SECRET_QUESTION, value)
				.commit();
	}

	public static boolean getUseSecretQuestionFlag(Context context) {
		boolean useSECQ = getPrefs(context).getBoolean(USE_SECRET_QUESTION,
				true);
		return (useSECQ);
	}

	public static void setPreSecretQuestionAttempts(Context context, int value) {
		getPrefs(context).edit()
				.putInt(PRE_SECRET_QUESTION_ATTEMPTS, value).commit();
	}

	public static int getPreSecretQuestionAttempts(Context context) {
		int preSECA = getPrefs(context).getInt(PRE_SECRET_QUESTION_ATTEMPTS, 0);
		return (preSECA);
	}

	/**
	 * Stores a position in the question list, not the question text. It reads back as 0 when
	 * unset.
	 */
	public static void setSecretQuestionNumber(Context context, int value) {
		getPrefs(context).edit().putInt(SECRET_QUESTION, value).commit();
	}

	public static int getSecretQuestionNumber(Context context) {
		int pos = getPrefs(context).getInt(SECRET_QUESTION, 0);
		return (pos);
	}

	public static void setSecretAnswer(Context context, String value) {
		getPrefs(context).edit().putString(SECRET_ANSWER, value).commit();
	}

	/**
	 * The answer comes back exactly as stored, with no trimming or case folding, so any matching
	 * rule belongs to the caller.
	 */
	public static String getSecretAnswer(Context context) {
		String answer = getPrefs(context).getString(SECRET_ANSWER, "");
		return (answer);
	}

	public static void setUseCameraFlag(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(USE_CAMERA, value).commit();
	}

	public static boolean getUseCameraFlag(Context context) {
		boolean use = getPrefs(context).getBoolean(USE_CAMERA, false);
		return (use);
	}

	/**
	 * The username is read together with the password in LockScreenApp.initEmailManagerParams.
	 * That method needs both values to be non-empty before it builds an EmailManager.
	 */
	public static void setUser(Context context, String value) {
		getPrefs(context).edit().putString(EMAIL_USERNAME, value).commit();
	}

	public static String getUser(Context context) {
		String user = getPrefs(context).getString(EMAIL_USERNAME, "");
		return (user);
	}

	public static void setPassword(Context context, String value) {
		getPrefs(context).edit().putString(EMAIL_PASSWORD, value).commit();
	}

	public static String getPassword(Context context) {
		String password = getPrefs(context).getString(EMAIL_PASSWORD, "");
		return (password);
	}

	/**
	 * Accepts slots 1 to 3. Any other number writes nothing.
	 */
	public static void setEmail(Context context, String value, int emailNo) {
		switch (emailNo) {
		case 1:
			getPrefs(context).edit().putString(EMAIL_1, value).commit();
			break;
		case 2:
			getPrefs(context).edit().putString(EMAIL_2, value).commit();
			break;
		case 3:
			getPrefs(context).edit().putString(EMAIL_3, value).commit();
			break;
		}
	}

	public static String getEmail(Context context, int emailNo) {
		String email = "";
		switch (emailNo) {
		case 1:
			email = getPrefs(context).getString(EMAIL_1, "");
			break;
		case 2:
			email = getPrefs(context).getString(EMAIL_2, "");
			break;
		case 3:
			email = getPrefs(context).getString(EMAIL_3, "");
			break;
		}
		return (email);
	}

	/**
	 * The enabled flags are kept apart from the addresses. A slot can hold an address and still be
	 * skipped by getReceipientList while its flag is false.
	 */
	public static void setEmailToUse(Context context, int emailNo, boolean value) {
		switch (emailNo) {
		case 1:
			getPrefs(context).edit().putBoolean(EMAIL_1_USE, value).commit();
			break;
		case 2:
			getPrefs(context).edit().putBoolean(EMAIL_2_USE, value).commit();
			break;
		case 3:
			getPrefs(context).edit().putBoolean(EMAIL_3_USE, value).commit();
			break;
		}
	}

	/**
	 * Returns false for an unset slot and for any number outside 1 to 3.
	 */
	public static boolean getEmailUsing(Context context, int emailNo) {
		boolean use = false;
		switch (emailNo) {
		case 1:
			use = getPrefs(context).getBoolean(EMAIL_1_USE, false);
			break;
		case 2:
			use = getPrefs(context).getBoolean(EMAIL_2_USE, false);
			break;
		case 3:
			use = getPrefs(context).getBoolean(EMAIL_3_USE, false);
			break;
		}
		return (use);
	}

	public static void setUseIncomingCallLock(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(INCOMIG_CALL_PREF, value).commit();
	}

	/**
	 * Returns false until the setting has been saved once.
	 */
	public static boolean getUseIncomingCallLock(Context context) {
		boolean use = getPrefs(context).getBoolean(INCOMIG_CALL_PREF, false);
		return (use);
	}
}
