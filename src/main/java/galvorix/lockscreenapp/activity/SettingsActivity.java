/*
 * Shows settings pages in a ViewPager with a tab strip, either all three tabs (General, Security,
 * Camera) or the one tab named by the launching intent. onCreate fills TAB_NAMES from the TAB_MODE
 * and ONE_TAB_MODE_TAB_NAME extras before SettingsAdapter is built, since the adapter maps each
 * tab name to its fragment at construction. During first start, onPasswordConfirmed returns
 * RESULT_OK, which lets LockTypesActivity move on to its next setup step. Back always leads to
 * TargetsActivity, while the action bar home button just finishes.
 */
package galvorix.lockscreenapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.fragment.CameraSettingsFragment;
import galvorix.lockscreenapp.fragment.GeneralSettingsFragment;
import galvorix.lockscreenapp.fragment.SecretQuestionSettingsFragment;
import galvorix.lockscreenapp.service.EventListenerService;

import com.astuetz.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends SecuredActivity implements IEditorCallback {

    private final static String TAG = SettingsActivity.class.getSimpleName()+" "+ EventListenerService.class.getSimpleName();


    /**
     * Any TAB_MODE value other than ONE_TAB_MODE gives the three-tab layout.
     */
    public static final String DEFAULT_TAB_MODE = "default_tab_mode";
    public static final String ONE_TAB_MODE = "one_tab_mode";
    public static final String TAB_MODE = "tab_mode";
    public static final String ONE_TAB_MODE_TAB_NAME = "one_tab_mode_tab_name";

    /**
     * These names are both the tab titles and the keys that pick each fragment, so a one-tab
     * request must use one of them exactly.
     */
    public static String TAB_NAME_GENERAL = "General";
    public static String TAB_NAME_SECURITY = "Security";
    public static String TAB_NAME_CAMERA = "Camera";

    private ViewPager mViewPager;
    private SettingsAdapter mAdapter;
    /**
     * Order here is the page order; set in onCreate before the adapter reads it.
     */
    private String[] TAB_NAMES;
    private String mCurrentTabMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Log.d(TAG,"onCreate");

        mViewPager = (ViewPager) findViewById(R.id.pager);
        if(getIntent().getExtras()!=null) {
            mCurrentTabMode = getIntent().getExtras().getString(TAB_MODE);
            //One Tab Mode
            if (mCurrentTabMode.equals(ONE_TAB_MODE)) {
                Log.d(TAG, "onCreate OneTab Mode");
                TAB_NAMES = new String[1];
                TAB_NAMES[0] = getIntent().getExtras().getString(ONE_TAB_MODE_TAB_NAME);
            }
            //Default Tab Mode
            else {
                Log.d(TAG, "onCreate Standart Mode");
                TAB_NAMES = new String[3];
                TAB_NAMES[0] = TAB_NAME_GENERAL;
                TAB_NAMES[1] = TAB_NAME_SECURITY;
                TAB_NAMES[2] = TAB_NAME_CAMERA;
            }
        }

        // Built after TAB_NAMES is filled, because the constructor reads it.
        mAdapter = new SettingsAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.settings_tabs);
        tabs.setViewPager(mViewPager);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.settings_screen_title));
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initTabs(ActionBar.TabListener tabListener, ActionBar actionBar) {
        for(int i = 0; i<TAB_NAMES.length; i++){
            actionBar.addTab(actionBar.newTab()
                            .setText(TAB_NAMES[i])
                            .setTabListener(tabListener));
        }
    }


    /**
     * Creates every page fragment once in the constructor, keyed by position, so getItem hands
     * back the same instance for a position each time.
     */
    public class SettingsAdapter extends FragmentStatePagerAdapter {
        Map<Integer,Fragment> fragmentMap = new HashMap<Integer,Fragment>();

        public SettingsAdapter(FragmentManager fm) {
            super(fm);
            for(int i = 0;i<TAB_NAMES.length;i++){
                    if(TAB_NAMES[i].equals(TAB_NAME_GENERAL)){
                        fragmentMap.put(i,new GeneralSettingsFragment());
                    }
                    if(TAB_NAMES[i].equals(TAB_NAME_SECURITY)){
                        Bundle args = new Bundle();
                        // The Security page opens in EDIT_QUESTION_MODE.
                        args.putInt(SecretQuestionSettingsFragment.SECURITY_MODE, SecretQuestionSettingsFragment.EDIT_QUESTION_MODE);
                        fragmentMap.put(i,SecretQuestionSettingsFragment.getInstance(args));
                    }
                    if(TAB_NAMES[i].equals(TAB_NAME_CAMERA)){
                        fragmentMap.put(i,new CameraSettingsFragment());
                    }
            }

        }

        @Override
        public Fragment getItem(int i) {

            return fragmentMap.get(i);
        }

        @Override
        public int getCount() {
            // One page in one-tab mode, three otherwise.
            return TAB_NAMES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_NAMES[position];
        }
    }

    @Override
    public void onPasswordConfirmed() {
        // Only during first start does a confirmed password close this screen with RESULT_OK;
        // afterwards the callback does nothing here.
        if(Prefs.getFirstStartFlag(this)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the target list, unlike the home button below, which only finishes.
        final Intent intent = new Intent(this, TargetsActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
