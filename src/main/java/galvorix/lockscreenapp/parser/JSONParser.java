/*
 * Turns a JSON document into a list of TargetModel entries, each marked ADVANCED, with label,
 * sub-label, icon drawable, hunter type, lock flag and a list of intents. The single static method
 * walks the top-level array under Common.PredefinedIntents.OBJ_LIST and, for each item, its nested
 * intent array. It resolves icon names against this app's drawable resources through the given
 * Context. Any exception ends parsing, and the list built so far is returned, so callers get a
 * possibly partial but never null list.
 */
package galvorix.lockscreenapp.parser;

import android.content.Context;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.model.TargetModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
    private static final String TAG = JSONParser.class.getSimpleName();

    /**
     * If data parses as an object but lacks the list key, the result is an empty list; the Context
     * serves both resource lookup and the Prefs read.
     */
    public static ArrayList<TargetModel> parsePredefinedTargetList(String data, Context context) {
        ArrayList<TargetModel> parsedTargets = new ArrayList<TargetModel>();
        JSONObject json;
        // get array
        try {
            json = new JSONObject(data);
            if (json.has(Common.PredefinedIntents.OBJ_LIST)) {
                JSONArray array = json.getJSONArray(Common.PredefinedIntents.OBJ_LIST);
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not a JSON object throws here and ends the whole parse,
                    // keeping only the items already added.
                    JSONObject tmpItem = (JSONObject) array.get(i);
                    TargetModel target = new TargetModel();
                    target.setType(TargetModel.TargetType.ADVANCED);
                    //parse label
                    if (tmpItem.has(Common.PredefinedIntents.LABEL_FIELD)) {
                        Log.d(TAG, "Found LABEL ");
                    }
                    // Unlike the optString calls below, getString throws when the label is
                    // missing, so one unlabeled item aborts parsing of it and every later item.
                    target.setLabel(tmpItem.getString(Common.PredefinedIntents.LABEL_FIELD));

                    //parse SUBLABEL
                    if (tmpItem.has(Common.PredefinedIntents.SUB_LABEL_FIELD)) {
                        Log.d(TAG, "Found SUB_LABEL ");
                    }
                    target.setSubLabel(tmpItem.optString(Common.PredefinedIntents.SUB_LABEL_FIELD));

                    //parse ICON
                    if (tmpItem.has(Common.PredefinedIntents.ICON_FIELD)) {
                        Log.d(TAG, "Found ICON ");
                    }
                    // optString returns an empty string rather than null for a missing key, so the
                    // icon lookup below runs for every item.
                    target.setIconName(tmpItem.optString(Common.PredefinedIntents.ICON_FIELD));
                    if (target.getIconName() != null) {
                        Integer resId = context.getResources().getIdentifier(target.getIconName(), "drawable", context.getPackageName());
                        // getIdentifier returns 0 when no drawable of that name exists in this
                        // package; for example, an icon name with no matching drawable falls back
                        // to the platform dialer icon.
                        if (resId == null || resId == 0) {
                            // put some default pic if not found for application
                            resId = android.R.drawable.ic_dialog_dialer;
                        }
                        target.setIcon(context.getResources().getDrawable(resId));
                    }

                    //parse Hanters
                    if (tmpItem.has(Common.PredefinedIntents.HUNTER_FIELD)) {
                        Log.d(TAG, "Found HUNTER ");
                        target.setHanterType(tmpItem.getString(Common.PredefinedIntents.HUNTER_FIELD));
                        // The comparison ignores case, and only items of this hunter type take
                        // their lock flag from the incoming-call preference as it stands at parse
                        // time; others keep TargetModel's default.
                        if(target.getHanterType().equalsIgnoreCase(Common.HanterType.PHONE_STATE_LISTENER)){
                            target.setLock(Prefs.getUseIncomingCallLock(context));
                        }
                    }

                    //parse intents
                    if (tmpItem.has(Common.PredefinedIntents.INTENT_LIST)) {
                        Log.d(TAG, "Found INTENTS");
                        JSONArray intentArray = tmpItem.getJSONArray(Common.PredefinedIntents.INTENT_LIST);
                        for (int j = 0; j < intentArray.length(); j++) {
                            TargetModel.TargetIntent targetIntent = new TargetModel.TargetIntent();
                            JSONObject tmpIntent = (JSONObject) intentArray.get(j);
                            if (tmpIntent.has(Common.PredefinedIntents.ACTION_FIELD)) {
                                Log.d(TAG, "Found ACTION:" + tmpIntent.getString(Common.PredefinedIntents.ACTION_FIELD));
                            }
                            // Missing action, package or activity fields become empty strings
                            // instead of errors; the getString calls in the logs run only after
                            // has() confirms the key.
                            targetIntent.setAction(tmpIntent.optString(Common.PredefinedIntents.ACTION_FIELD));
                            if (tmpIntent.has(Common.PredefinedIntents.PACKAGE_FIELD)) {
                                Log.d(TAG, "Found PACKAGE:" + tmpIntent.getString(Common.PredefinedIntents.PACKAGE_FIELD));
                            }
                            targetIntent.setPackage(tmpIntent.optString(Common.PredefinedIntents.PACKAGE_FIELD));
                            if (tmpIntent.has(Common.PredefinedIntents.ACTIVITY_FIELD)) {
                                Log.d(TAG, "Found ACTIVITY:" + tmpIntent.getString(Common.PredefinedIntents.ACTIVITY_FIELD));
                            }
                            targetIntent.setActivity(tmpIntent.optString(Common.PredefinedIntents.ACTIVITY_FIELD));

                            target.addIntent(targetIntent);
                        }
                    }
                    parsedTargets.add(target);
                }
            }
        } catch (Exception ex) {
            // Only the exception text is logged; nothing is rethrown, so a malformed document
            // looks the same to callers as a short one.
            Log.e(TAG, ex.toString());
        }
        return parsedTargets;
    }
}
