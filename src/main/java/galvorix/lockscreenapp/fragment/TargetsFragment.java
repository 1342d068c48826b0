/*
 * Shows the list of targets in a pinned-section list view, loaded in the background by
 * TargetsListLoader. The user can refresh it, lock or unlock all entries, and filter them through
 * a search box in the action bar. The adapter holds the models and their lock state:
 * onLoadFinished fills it, the search listeners filter it, the lock-all dialog changes it, and
 * saveSettings writes its locked entries through the app's data source. Search visibility follows
 * mSearchMenuVisibility: tapping the search icon sets it and invalidates the options menu,
 * onCreateOptionsMenu rebuilds the menu around it, and collapsing clears it.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.TargetsActivity;
import galvorix.lockscreenapp.adapter.TargetsAdapter;
import galvorix.lockscreenapp.loader.TargetsListLoader;
import galvorix.lockscreenapp.model.TargetModel;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class TargetsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<TargetModel>>,
        TargetsActivity.Savable {

    private static final String TAG = TargetsFragment.class.getSimpleName();

    private PinnedSectionListView mListView;

    /**
     * Survives view recreation when the same fragment instance is reused, which is why
     * onActivityCreated creates it only when null and starts the loader only when it is empty.
     */
    private TargetsAdapter mTargetsAdapter = null;

    private ImageView mImgRefresh;
    private ImageView mImgLockAll;
    private ImageView mImgSearch;

    private RelativeLayout mContainer;

    /**
     * Set to this so the anonymous click listener can pass the fragment as loader callbacks, where
     * this would mean the listener.
     */
    private Fragment mFragment;
    private FragmentActivity mContext;
    private Menu mSearchMenu;

    /**
     * True while the search field should be shown; read each time the menu is rebuilt.
     */
    private boolean mSearchMenuVisibility = false;
    /**
     * Text passed to the adapter's filterData; reset to empty whenever the search collapses.
     */
    private String mQuery = "";

    private final String ACTION_REFRESH = "action_refresh";
    private final String ACTION_LOCK_ALL = "action_lock_all";
    private final String ACTION_SEARCH = "action_search";
    private boolean isSearchShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.targets_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        mListView = (PinnedSectionListView) view.findViewById(android.R.id.list);
        mContainer = (RelativeLayout) view.findViewById(R.id.action_container);
        // An alpha of 200 out of 255 makes the action container's background partly see-through.
        mContainer.getBackground().setAlpha(200);
        mImgRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
        mImgLockAll = (ImageView) view.findViewById(R.id.iv_lock_all);
        mImgSearch  = (ImageView) view.findViewById(R.id.iv_search);

    }

    /**
     * Runs again after every supportInvalidateOptionsMenu call. With the flag set, the search item
     * is shown, expanded and focused, and about and settings are hidden; otherwise the reverse.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        Log.d(TAG,"onCreateOptionsMenu");
        inflater.inflate(R.menu.targets_fragment_menu, menu);

        mSearchMenu = menu;
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    // Returning true lets the collapse proceed, after collapseSearchView has
                    // cleared the filter and hidden the keyboard.
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        if (item.getItemId() == R.id.menu_search) {
                            collapseSearchView(searchView);
                        }
                        return true;
                    }
                });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false lets SearchView carry on with its own close handling after the
                // filter is cleared.
                collapseSearchView(searchView);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Filters on every keystroke rather than on submit; returning false leaves
            // SearchView's own handling in place.
            @Override
            public boolean onQueryTextChange(String newText) {

                Log.d(TAG, "onQueryTextSubmit:" + newText);
                mQuery = newText;

                mTargetsAdapter.filterData(mQuery);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        if (mSearchMenuVisibility) {
            mSearchMenu.findItem(R.id.menu_search).setVisible(true);
            expandSearchViewFocused(searchItem, searchView);
            mSearchMenu.findItem(R.id.menu_about).setVisible(false);
            mSearchMenu.findItem(R.id.menu_settings).setVisible(false);
        } else {
            mSearchMenu.findItem(R.id.menu_search).setVisible(false);
            mSearchMenu.findItem(R.id.menu_about).setVisible(true);
            mSearchMenu.findItem(R.id.menu_settings).setVisible(true);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void expandSearchViewFocused(MenuItem item, SearchView searchView) {
        MenuItemCompat.expandActionView(item);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
    }

    /**
     * Resets the search: empty query in both the field and the adapter filter, flag off, soft
     * keyboard hidden from whichever view holds focus. The menu is then invalidated so
     * onCreateOptionsMenu hides the search item again. Passing false to setQuery keeps the empty
     * query from being submitted.
     */
    private void collapseSearchView(SearchView searchView) {

        mQuery = "";
        mSearchMenuVisibility = false;
        searchView.setQuery(mQuery, false);

        mTargetsAdapter.filterData(mQuery);

        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = mContext.getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mContext.supportInvalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "onActivityCreated");

        mContext = getActivity();
        mFragment = this;
        // Without this, the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loader id 0 is used throughout. Restarting drops the current load and runs
                // TargetsListLoader again, delivering to onLoadFinished.
                getLoaderManager()
                        .restartLoader(0, null, (LoaderManager.LoaderCallbacks)mFragment);
            }
        });


        mImgLockAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockUnlockTargets();
            }
        });

        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchMenuVisibility = true;
                mContext.supportInvalidateOptionsMenu();
            }
        });

        if (mTargetsAdapter == null)
            mTargetsAdapter = new TargetsAdapter(new ArrayList<TargetModel>());

        mListView.setAdapter(mTargetsAdapter);

        // Loads only when the adapter is empty. A reused adapter with entries keeps its models,
        // including lock changes not yet saved, instead of being reloaded.
        if (mTargetsAdapter.getCount() == 0) {
            Log.d(TAG, "INIT_LOADER");
            getLoaderManager().initLoader(0, null, (LoaderManager.LoaderCallbacks)mFragment);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * Lock changes live only in the adapter until this writes its locked targets through the data
     * source.
     */
    @Override
    public void saveSettings() {
        Log.d(TAG, "save targets...");
        LockScreenApp.getApp().getDataSource()
                .saveTargetedList(mTargetsAdapter.getLockedTargets());
    }

    /**
     * Chooses the action from the counts: with 3 of 5 locked it offers lock all, and with 5 of 5
     * it offers unlock all. An empty list gives 0 of 0, so unlock all is offered. With more locked
     * than targets, no dialog appears.
     */
    private void lockUnlockTargets() {

        Log.d(TAG,
                "lockUnlockTargets locked:"
                        + mTargetsAdapter.getLockedTargetsCount() + " total:"
                        + mTargetsAdapter.getCount());

        if (mTargetsAdapter.getLockedTargetsCount() < mTargetsAdapter
                .getTargetsCount()) {

            Log.d(TAG, "lockall");
            createDialog("Are you sure you want to lock all?", true).show();

        } else if (mTargetsAdapter.getLockedTargetsCount() == mTargetsAdapter
                .getTargetsCount()) {
            Log.d(TAG, "unlockall");
            createDialog("Are you sure you want to unlock all?", false).show();
        }
    }

    /**
     * The icon shows the action the button offers next: unlock_all when every target is locked,
     * lock_all otherwise.
     */
    private void initLockAllButton() {
        if (mTargetsAdapter.getLockedTargetsCount() == mTargetsAdapter
                .getTargetsCount()) {
            mImgLockAll.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.unlock_all));
        } else {
            mImgLockAll.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.lock_all));
        }
    }

    @Override
    public Loader<List<TargetModel>> onCreateLoader(int loaderId, Bundle bundle) {
        Log.d(TAG, "ONCREATE_LOADER");
        return (Loader) new TargetsListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<TargetModel>> listLoader,
            List<TargetModel> targetModels) {
        Log.d(TAG, "ONLOAD_FINISHED");

        // The loader's result is cast to ArrayList, so any other List type would throw a
        // ClassCastException here.
        ArrayList<TargetModel> list = (ArrayList<TargetModel>) targetModels;
        mTargetsAdapter.setModelsList(list);

        mTargetsAdapter.notifyDataSetChanged();

        // Recomputed after each load, since a new list can have a different locked count.
        initLockAllButton();
    }

    @Override
    public void onLoaderReset(Loader<List<TargetModel>> listLoader) {

    }

    /**
     * Builds a non-cancelable confirmation, so only OK or Cancel closes it. OK applies lockFlag to
     * every target, then repeats initLockAllButton's icon rule. Cancel changes nothing.
     */
    private AlertDialog createDialog(String title, final boolean lockFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning")
                .setMessage(title)
                .setIcon(R.drawable.sym_def_app_icon)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mTargetsAdapter.setlockAll(lockFlag);
                                if (mTargetsAdapter.getLockedTargetsCount() == mTargetsAdapter
                                        .getTargetsCount()) {
                                    mImgLockAll
                                            .setImageDrawable(mContext
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.unlock_all));
                                } else {
                                    mImgLockAll
                                            .setImageDrawable(mContext
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.lock_all));
                                }

                            }
                        }).setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        return alert;
    }

}
