/*
 * Holds app-wide constants that other code reads by index or by name. It has an endpoint string,
 * the secret-question texts at positions 0 to 11, and the attempt choices "1" to "8". It also has
 * groups of string and int values for lock kinds, lock types, listener types, target fields and
 * log tokens. Everything is static and filled once when the class loads, so no instance is needed.
 */
package galvorix.lockscreenapp;

import java.util.ArrayList;

public class Common {
	public static final String POST_EMAIL_URL = "app-host.example/apps/lockscreen/email.php";

	/**
	 * Final fixes only the reference, so the list contents can still be changed at run time. The
	 * static block below fills it in index order, so an int position picks a question. For
	 * example, position 0, the default that Prefs returns for the question number, gives the first
	 * entry.
	 */
	public static final ArrayList<String> secretQuestions = new ArrayList<String>();
	static {
		secretQuestions
				.add(0,
						"What was the house number and street name you lived in as a child?");
		secretQuestions
				.add(1,
						"What were the last four digits of your childhood telephone number?");
		secretQuestions.add(2, "What primary school did you attend?");
		secretQuestions.add(3,
				"In what town or city was your first full time job?");
		secretQuestions.add(4,
				"In what town or city did you meet your spouse/partner?");
		secretQuestions.add(5,
				"What is the middle name of your oldest child?");
		secretQuestions.add(6,
				"What are the last five digits of your driver's licence number?");
		secretQuestions
				.add(7,
						"What is your grandmother's (on your mother's side) maiden name?");
		secretQuestions
				.add(8, "What is your spouse or partner's mother's maiden name?");
		secretQuestions.add(9, "In what town or city did your mother and father meet?");
		secretQuestions.add(10, "What time of the day were you born? (hh:mm)");
		secretQuestions.add(11, "What time of the day was your first child born? (hh:mm)");
	}

	/**
	 * Holds the strings "1" to "8" at positions 0 to 7, so the text at position p is the number p
	 * + 1. For example, position 2 holds "3".
	 */
	public static final ArrayList<String> preSecretQuestionAttempts = new ArrayList<String>();
	static {
		preSecretQuestionAttempts.add(0, "1");
		preSecretQuestionAttempts.add(1, "2");
		preSecretQuestionAttempts.add(2, "3");
		preSecretQuestionAttempts.add(3, "4");
		preSecretQuestionAttempts.add(4, "5");
		preSecretQuestionAttempts.add(5, "6");
		preSecretQuestionAttempts.add(6, "7");
		preSecretQuestionAttempts.add(7, "8");
	}

	/**
	 * The type values 1, 2 and 4 are distinct powers of two, so they can be OR-ed into one mask:
	 * action with activity gives 5. The byte-position values 1 to 3 are a separate numbering and
	 * are not bit flags.
	 */
	public interface TargetTypeComparison {
		public static final int ACTION_TYPE_VALUE = 1;
		public static final int PACKAGE_TYPE_VALUE = 2;
		public static final int ACTIVITY_TYPE_VALUE = 4;

		public static final int ACTION_TYPE_BYTE_POSITION = 1;
		public static final int PACKAGE_TYPE_BYTE_POSITION = 2;
		public static final int ACTIVITY_TYPE_BYTE_POSITION = 3;
	}

	/**
	 * Prefs.getCurrentLockKind returns an empty string when nothing was saved, and that equals
	 * neither value, so callers must handle that case.
	 */
	public interface LockKind {
		public static final String MULTI_LOCK = "multi_lock";
		public static final String SINGLE_LOCK = "single_lock";
	}

	/**
	 * DOOR's stored text differs from its constant name. Comparisons against saved lock types have
	 * to use these values, not the names.
	 */
	public interface LockType {
		public static final String PIN = "PIN";
		public static final String DOOR = "KNOCK KNOCK";
		public static final String BOMB = "BOMB";
		public static final String SAFE = "SAFE";
	}

	public interface HanterType {
		public static final String PACKAGE_LISTENER = "PACKAGE LISTENER";
		public static final String PHONE_STATE_LISTENER = "PHONE STATE LISTENER";
	}

	/**
	 * These are key names for the fields of a target entry. Changing a value changes the key under
	 * which earlier saved entries are looked up.
	 */
	public interface PredefinedIntents {
		public static final String ACTION_FIELD = "ACTION";
		public static final String LABEL_FIELD = "LABEL";
		public static final String SUB_LABEL_FIELD = "SUBLABEL";
		public static final String ICON_FIELD = "ICON";
		public static final String ACTIVITY_FIELD = "ACTIVITY";
		public static final String PACKAGE_FIELD = "PACKAGE";
		public static final String CATEGORY_LIST = "CATEGORIES";
		public static final String HUNTER_FIELD = "HUNTER";
		public static final String INTENT_LIST = "INTENTS";
		public static final String OBJ_LIST = "AdvancedTargetList";
	}

	/**
	 * These are plain substrings to match inside log text. They carry no parsing logic of their
	 * own.
	 */
	public interface LogMessagingSettings {
		public static final String LOG_MESSAGE_ACTIVITY_MANAGER_SENDER = "ActivityManager";
		public static final String LOG_MESSAGE_ACTION_START_PACKAGE = "START u0";
		public static final String LOG_INTENT_ACT = "act";
		public static final String LOG_INTENT_CAT = "cat";
		public static final String LOG_INTENT_CMP = "cmp";
		public static final String LOG_INTENT_FLG = "flg";
	}

}
