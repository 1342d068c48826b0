/*
 * Lets the user pick the lock type in use, either one lock (single mode) or a set of locks (multi
 * mode), and drives the first-start setup chain. A menu item flips the mode through changeMode,
 * which swaps the editor fragment that setupContent attaches. startLockTypeEditor opens
 * LockEditorActivity for a lock, and onActivityResult stores the returned lock through the app's
 * lock type manager. mMultiLocks collects multi-mode picks across editor round trips until it
 * reaches LockScreenApp.MULTI_LOCK_LIMIT. While the first-start flag is set, a confirmed lock is
 * saved as the single lock, and the activity then steps through the security tab and the camera
 * tab before clearing the flag and opening TargetsActivity.
 */
package galvorix.lockscreenapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.MultiModeEditorFragment;
import galvorix.lockscreenapp.fragment.SingleModeEditorFragment;
import galvorix.lockscreenapp.model.LockType;
import galvorix.lockscreenapp.service.EventListenerService;

import java.util.ArrayList;

public class LockTypesActivity extends SecuredActivity {

    /**
     * Log tag joins two class names, giving "LockTypesActivity EventListenerService".
     */
    private final static String TAG = LockTypesActivity.class.getSimpleName()+" "+ EventListenerService.class.getSimpleName();

    public static final String SINGLE_MODE = "Single mode";
    public static final String MULTI_MODE = "Multi mode";
    /**
     * Bundle key under which the current Common.LockKind value goes to the editor fragment.
     */
    public static final String MODE = "mode";
    /**
     * Key for the lock name, both in the intent sent to LockEditorActivity and in the result it
     * sends back.
     */
    public static final String LOCK_TYPE = "lock type";
    /**
     * Request codes that let onActivityResult tell the editor result apart from the two
     * first-start settings steps.
     */
    private static final int REQUEST_CODE_EDITOR = 1;
    private static final int REQUEST_CODE_SETTINGS_SECRET_QUESTION = 2;
    private static final int REQUEST_CODE_SETTINGS_CAMERA = 3;
    /**
     * Fully qualified class name of the editor fragment; setupContent passes it as both the
     * fragment class and its tag.
     */
    private String mLoksFragmentName;
    private int mLoksFragmentContainer;
    private Fragment mLoksFragment;
    /**
     * Holds a Common.LockKind value, while mCurrentModeName holds the matching action bar title.
     */
    private String mCurrentMode;
    private FragmentActivity mContext;
    /**
     * Lock names picked so far in multi mode; emptied when switching back to single mode or when a
     * new pick lands on a full list.
     */
    private ArrayList<String> mMultiLocks = new ArrayList<>();
    private String mCurrentModeName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.lock_types_activity);
        mContext = this;
        mLoksFragmentContainer = R.id.locks_fragment_container;
        // Every creation starts in single mode, whatever lock kind the manager currently has.
        mCurrentMode = Common.LockKind.SINGLE_LOCK;
        mCurrentModeName = SINGLE_MODE;
        mLoksFragmentName= SingleModeEditorFragment.class.getName();
        getSupportActionBar().setTitle(mCurrentModeName);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run after the mode fields above are set, because setupContent copies mCurrentMode
        // into the fragment arguments.
        setupContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.lock_types_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        Log.d(TAG, "onPrepareOptionsMenu");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Log.d("ITEM:", item.getTitle().toString());
        switch (item.getItemId()) {
            case R.id.menu_change_mode:
                // Switching is refused during first start, because that path always saves the
                // chosen lock as a single lock.
                if(!Prefs.getFirstStartFlag(mContext)) {
                    changeMode();
                    // Rebuilds the options menu after the mode flip.
                    supportInvalidateOptionsMenu();
                } else Toast.makeText(mContext,"Cannot use multimode at first start!",Toast.LENGTH_SHORT).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Toggles between single and multi mode, updating the mode value, the title and the fragment
     * class, then reattaches the fragment with the new mode argument.
     */
    private void changeMode() {
        if(mCurrentMode.equalsIgnoreCase(Common.LockKind.SINGLE_LOCK)) {
            mCurrentMode = Common.LockKind.MULTI_LOCK;
            mCurrentModeName = MULTI_MODE;
            mLoksFragmentName= MultiModeEditorFragment.class.getName();
            // If the manager already runs in multi mode, its active locks seed mMultiLocks, so the
            // existing set is the starting point; only indices 0 and 1 are read.
            if(LockScreenApp.getApp().getLockTypeManager().getCurrentLockKind()
                    .equals(Common.LockKind.MULTI_LOCK)){
                String[] multiLocks = LockScreenApp.getApp().getLockTypeManager().getActiveMultiModeLocks();
                mMultiLocks.add(multiLocks[0]);
                mMultiLocks.add(multiLocks[1]);
            }
            Toast.makeText(mContext, mCurrentMode, Toast.LENGTH_SHORT).show();
        }
        else{
            // Leaving multi mode drops any unfinished picks.
            mMultiLocks.clear();
            mCurrentMode = Common.LockKind.SINGLE_LOCK;
            mCurrentModeName = SINGLE_MODE;
            mLoksFragmentName= SingleModeEditorFragment.class.getName();
            Toast.makeText(mContext, mCurrentMode, Toast.LENGTH_SHORT).show();
        }
        getSupportActionBar().setTitle(mCurrentModeName);
        setupContent();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

    }

    /**
     * Attaches the fragment named by mLoksFragmentName into the container with the current mode as
     * its argument; the returned fragment is kept so onActivityResult can call updateContent on it
     * in multi mode.
     */
    private void setupContent() {
        Log.d(TAG, "setupcontent");
        Bundle args = new Bundle();
        args.putString(LockTypesActivity.MODE, mCurrentMode);
        mLoksFragment = this.attachFragment(mLoksFragmentName,
                mLoksFragmentName,
                mLoksFragmentContainer, args);
    }

    @Override
    public void onBackPressed() {
        // Once setup is done, back leads to the target list and closes this screen; during first
        // start the default back handling applies.
        if(!Prefs.getFirstStartFlag(mContext)){
            Intent intent = new Intent(mContext, TargetsActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    private AlertDialog createDialog(String message){
        AlertDialog alert;
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Warning")
                .setMessage(message)
                .setIcon(R.drawable.sym_def_app_icon)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(mContext, TargetsActivity.class);
                                startActivity(intent);
                                finish();
                                mContext.finish();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        alert = builder.create();
        return alert;
    }

    /**
     * Sends the lock's name under LOCK_TYPE; the editor's answer comes back to onActivityResult as
     * REQUEST_CODE_EDITOR.
     */
    public void startLockTypeEditor(LockType lock) {
        Log.d(TAG, "lock is:"+lock.getName());
        Intent intent = new Intent(mContext, LockEditorActivity.class);
        Bundle args = new Bundle();
        args.putString(LOCK_TYPE, lock.getName());
        intent.putExtras(args);
        startActivityForResultSecured(intent, REQUEST_CODE_EDITOR);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResultRequest: Result:"+resultCode);
        // Called before any result handling and whatever the result code.
        super.onResultSecured();
        // Cancelled or failed results are ignored, so the screen stays as it was.
        if (resultCode ==  Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_EDITOR:
                    String lockName = data.getExtras().getString(LOCK_TYPE);
                    LockType lockType = LockScreenApp.getApp().getLockTypeManager().getLock(lockName);

                    // First start: the lock becomes the active single lock and is saved, then the
                    // security settings tab opens as the next step.
                    if(Prefs.getFirstStartFlag(mContext)){
                        Log.d(TAG,"onActivityResult: Starting Settings:Secret question");
                        LockScreenApp.getApp().getLockTypeManager()
                                .setCurrentLockKind(Common.LockKind.SINGLE_LOCK);
                        LockScreenApp.getApp().getLockTypeManager()
                                .setActiveSingleModeLock(lockName);
                        LockScreenApp.getApp().
                                getLockTypeManager().
                                getLock(lockName).saveParams(mContext);
                        final Intent intent = new Intent(mContext, SettingsActivity.class);
                        Bundle args = new Bundle();
                        args.putString(SettingsActivity.TAB_MODE, SettingsActivity.ONE_TAB_MODE);
                        args.putString(SettingsActivity.ONE_TAB_MODE_TAB_NAME, SettingsActivity.TAB_NAME_SECURITY);
                        intent.putExtras(args);
                        startActivityForResultSecured(intent, REQUEST_CODE_SETTINGS_SECRET_QUESTION);
                        // Leaves the switch, so the mode-based saving below never runs during
                        // first start.
                        break;
                    }
                    // Single mode: save the lock's parameters, make it the active single lock,
                    // then go to the target list.
                    if(mCurrentMode == Common.LockKind.SINGLE_LOCK){
                        Log.d(TAG,"onActivityResult: Save single lock:"+lockType.getName());
                        Toast.makeText(mContext,
                                "Save single lock:"+lockType.getName(),
                                Toast.LENGTH_SHORT).
                                show();
                        lockType.saveParams(mContext);
                        LockScreenApp.getApp().getLockTypeManager()
                                .setCurrentLockKind(Common.LockKind.SINGLE_LOCK);
                        LockScreenApp.getApp().getLockTypeManager()
                                .setActiveSingleModeLock(lockType.getName());
                        final Intent intent = new Intent(this,TargetsActivity.class);
                            startActivity(intent);
                            finish();
                    }
                    else{
                        Log.d(TAG,"onActivityResult: Save multi lock:");
                        // Checks whether the edited lock is already one of the picks.
                        boolean found = false;
                        for(int i = 0;i<mMultiLocks.size();i++){
                            if(mMultiLocks.get(i).equals(lockName)){
                                found = true;
                                break;
                            }
                        }
                        // Re-editing a lock already in the list only re-saves its parameters; the
                        // list and the active set stay unchanged.
                        if(found) {
                            LockScreenApp.getApp().
                                    getLockTypeManager().
                                    getLock(lockName).saveParams(mContext);
                            final Intent intent = new Intent(this,TargetsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            // A lock beside a full pair starts a new pair with it.
                            if(mMultiLocks.size()>=LockScreenApp.MULTI_LOCK_LIMIT) mMultiLocks.clear();
                            mMultiLocks.add(lockName);

                            // Below the limit, the fragment is refreshed with the partial list and
                            // the activity stays open for the next pick.
                            if(mMultiLocks.size()<LockScreenApp.MULTI_LOCK_LIMIT){
                                Log.d(TAG,"onActivityResult: first multi lock:"
                                        +mMultiLocks.get(mMultiLocks.size() - 1));
                                ((MultiModeEditorFragment)mLoksFragment).updateContent(mMultiLocks,true);
                            }
                            else {
                                // Two entries: store the list as the active multi locks,
                                // save both, then leave. For example, picking "A" then
                                // "B" gives ["A","B"].
                                Log.d(TAG,"onActivityResult: second multi lock:"+lockName);
                                LockScreenApp.getApp().getLockTypeManager().setCurrentLockKind(Common.LockKind.MULTI_LOCK);
                                LockScreenApp.getApp().getLockTypeManager().setActiveMultiModeLocks(mMultiLocks);
                                // Saves the parameters of the first two entries.
                                LockScreenApp.getApp().getLockTypeManager().getLock(mMultiLocks.get(0)).saveParams(mContext);
                                LockScreenApp.getApp().getLockTypeManager().getLock(mMultiLocks.get(1)).saveParams(mContext);
                                final Intent intent = new Intent(this,TargetsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                    break;
                // Security step finished; open the camera settings tab as the next first-start
                // step.
                case REQUEST_CODE_SETTINGS_SECRET_QUESTION:
                    Log.d(TAG,"onActivityResult: Starting Settings:Camera");
                    final Intent intent = new Intent(mContext, SettingsActivity.class);
                    Bundle args = new Bundle();
                    args.putString(SettingsActivity.TAB_MODE, SettingsActivity.ONE_TAB_MODE);
                    args.putString(SettingsActivity.ONE_TAB_MODE_TAB_NAME, SettingsActivity.TAB_NAME_CAMERA);
                    intent.putExtras(args);
                    startActivityForResultSecured(intent, REQUEST_CODE_SETTINGS_CAMERA);
                    break;
                // Camera step finished: open the target list and clear the first-start flag, so
                // later editor results take the normal save path.
                case REQUEST_CODE_SETTINGS_CAMERA:
                    Log.d(TAG,"onActivityResult: Starting Targets Activity");
                    final Intent TargetsIntent = new Intent(mContext, TargetsActivity.class);
                    startActivity(TargetsIntent);
                    Prefs.setFirstStartFlag(mContext, false);
                    finish();
                    break;
            }
        }
    }

    /**
     * Removes only the first entry equal to the given name; an absent name leaves the list
     * unchanged.
     */
    public void removeFromMultiLock(String lock){
        for(int i = 0;i<mMultiLocks.size();i++){
            if(mMultiLocks.get(i).equals(lock)){
                mMultiLocks.remove(i);
                break;
            }
        }
    }


}
