package galvorix.lockscreenapp.parser;

import android.content.Context;
import android.util.Log;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.model.TargetModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
    private static final String TAG = JSONParser.class.getSimpleName();

    public static ArrayList<TargetModel> parsePredefinedTargetList(String data, Context context) {
        ArrayList<TargetModel> parsedTargets = new ArrayList<TargetModel>();
        JSONObject strJson;
        // get array
        try {
            strJson = new JSONObject(data);
            if (strJson.has("AdvancedTargetList")) {
                JSONArray array = strJson.getJSONArray("AdvancedTargetList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmpItem = (JSONObject) array.get(i);
                    TargetModel target = new TargetModel();
                    target.setType(TargetModel.TargetType.ADVANCED);
                    //parse label
                    if (tmpItem.has("LABEL")) {
                        Log.d(TAG, "Found LABEL ");
                    }
                    target.setLabel(tmpItem.getString("LABEL"));

                    //parse SUBLABEL
                    if (tmpItem.has("SUBLABEL")) {
                        Log.d(TAG, "Found SUB_LABEL ");
                    }
                    target.setSubLabel(tmpItem.optString("SUBLABEL"));

                    //parse ICON
                    if (tmpItem.has("ICON")) {
                        Log.d(TAG, "Found ICON ");
                    }
                    target.setIconName(tmpItem.optString("ICON"));
                    if (target.getIconName() != null) {
                        Integer resId = context.getResources().getIdentifier(target.getIconName(), "drawable", context.getPackageName());
                        if (resId == null || resId == 0) {
                            // put some default pic if not found for application
                            resId = android.R.drawable.ic_dialog_dialer;
                        }
                        target.setIcon(context.getResources().getDrawable(resId));
                    }

                    //parse Hanters
                    if (tmpItem.has("HUNTER")) {
                        Log.d(TAG, "Found HUNTER ");
                        target.setHanterType(tmpItem.getString("HUNTER"));
                        if(target.getHanterType().equalsIgnoreCase("PHONE STATE LISTENER")){
                            target.setLock(Prefs.getUseIncomingCallLock(context));
                        }
                    }

                    //parse intents
                    if (tmpItem.has("INTENTS")) {
                        Log.d(TAG, "Found INTENTS");
                        JSONArray array2 = tmpItem.getJSONArray("INTENTS");
                        for (int i2 = 0; i2 < array2.length(); i2++) {
                            TargetModel.TargetIntent targetIntent = new TargetModel.TargetIntent();
                            JSONObject tmpIntent = (JSONObject) array2.get(i2);
                            if (tmpIntent.has("ACTION")) {
                                Log.d(TAG, "Found ACTION:" + tmpIntent.getString("ACTION"));
                            }
                            targetIntent.setAction(tmpIntent.optString("ACTION"));
                            if (tmpIntent.has("PACKAGE")) {
                                Log.d(TAG, "Found PACKAGE:" + tmpIntent.getString("PACKAGE"));
                            }
                            targetIntent.setPackage(tmpIntent.optString("PACKAGE"));
                            if (tmpIntent.has("ACTIVITY")) {
                                Log.d(TAG, "Found ACTIVITY:" + tmpIntent.getString("ACTIVITY"));
                            }
                            targetIntent.setActivity(tmpIntent.optString("ACTIVITY"));

                            target.addIntent(targetIntent);
                        }
                    }
                    parsedTargets.add(target);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return parsedTargets;
    }
}
