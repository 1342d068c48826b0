/*
 * Turns a launch-activity log line into a LogMessageModel. The text between the first '{' and the
 * first '}' is split on spaces into key=value tokens. Tokens whose key matches one of the four
 * LOG_INTENT constants, ignoring case, set the action, category, flags or component. Subclasses
 * supply getStartActivityPattern, and the static helpers work without an instance.
 */
package galvorix.lockscreenapp.util;

import android.text.TextUtils;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.model.LogMessageModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VersionLogParsingUtils {
    protected int minSdkVersion;
    protected String START_ACTIVITY_PATTERN;

    public LogMessageModel parseLaunchActivityCommand(String logMessage) {
        LogMessageModel message = null;
        // Null when either brace is missing. Null or empty text inside the braces leaves the
        // message null, and null is returned.
        String intentString = cutSymbols("{", "}", logMessage);
        if (intentString != null) {
            Log.d("PARSLAUNCH:", "intentString:" + intentString);
        } else {
            Log.d("PARSLAUNCH:", "intentString is null");
        }

        if (intentString != null & !TextUtils.isEmpty(intentString)) {
            message = new LogMessageModel();
            message.setFullMessage(logMessage);
            message.setLogAction(Common.LogMessagingSettings.LOG_MESSAGE_ACTION_START_PACKAGE);
            extractIntentParams(intentString, message);
        }

        if (message != null) {
            Log.d("PARSLAUNCH:", "message != null");
        } else {
            Log.d("PARSLAUNCH:", "message is null");
        }

        return message;
    }

    public static boolean isStringMatchesPattern(String inputString, String patternString) {
        // The pattern is compiled on every call, and matches requires the whole string to match,
        // not just a part of it.
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(inputString);
        return m.matches();
    }

    public abstract String getStartActivityPattern();

    public static void extractIntentParams(String inputString, LogMessageModel message) {
        String[] params = inputString.split(" ");
        if (params != null & params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                // Splitting on single spaces leaves empty tokens between repeated spaces, and this
                // check skips them.
                if (params[i] != null && !TextUtils.isEmpty(params[i])) {
                    // Only the text between the first and second '=' is kept as the value. A
                    // matching key with no '=' makes vals[1] throw ArrayIndexOutOfBoundsException.
                    String[] vals = params[i].split("=");
                    if (vals[0].equalsIgnoreCase(Common.LogMessagingSettings.LOG_INTENT_ACT)) {
                        message.setIntentAction(vals[1]);
                    }
                    if (vals[0].equalsIgnoreCase(Common.LogMessagingSettings.LOG_INTENT_CAT)) {
                        Log.d("GET_CAT:", vals[1]);
                        message.setIntentCategory(cutSymbols("[", "]", vals[1]));
                    }
                    if (vals[0].equalsIgnoreCase(Common.LogMessagingSettings.LOG_INTENT_FLG)) {
                        message.setIntentFlag(vals[1]);
                    }
                    if (vals[0].equalsIgnoreCase(Common.LogMessagingSettings.LOG_INTENT_CMP)) {
                        // A component such as pkg/.Main gives package pkg and activity .Main. One
                        // without '/' makes cmp[1] throw.
                        String[] cmp = vals[1].split("/");
                        message.setIntentCmpPackage(cmp[0]);
                        message.setIntentCmpLaunchActivity(cmp[1]);
                    }
                }
            }
        }
    }

    public static String cutSymbols(String start, String end, String inputString) {

        StringBuilder sb = new StringBuilder(inputString);
        int startPosition = sb.indexOf(start);
        int endPosition = sb.indexOf(end);
        String innerString = null;

        // Uses the first occurrence of each delimiter and skips one character after the start, so
        // cutSymbols("{", "}", "a{bc}d") returns "bc". An end found before the start makes
        // substring throw StringIndexOutOfBoundsException.
        if (startPosition > -1 && endPosition > -1)
            innerString = sb.substring(startPosition + 1, endPosition);

        return innerString;
    }
}
