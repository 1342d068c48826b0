/*
 * Shows every lock type from the app's lock type manager in a grid, so the user can pick which
 * locks make up a multi-mode set. The grid view is found in onViewCreated and gets its adapter in
 * onActivityCreated. Both updateContent overloads use that adapter, so they must not run before
 * onActivityCreated. Clicks on the grid items come back through the listener methods below. Edit
 * and removal are passed on to the hosting LockTypesActivity, and info opens a tooltip dialog.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.LockTypesActivity;
import galvorix.lockscreenapp.adapter.LockTypeAdapter;
import galvorix.lockscreenapp.adapter.MultiModeLockTypeAdapter;
import galvorix.lockscreenapp.dialog.LockToolTipDialog;
import galvorix.lockscreenapp.model.LockType;

import java.util.ArrayList;

public class MultiModeEditorFragment extends Fragment implements LockTypeAdapter.LockTypeAdapterClickListener {

	private static final String TAG = MultiModeEditorFragment.class.getSimpleName();
	private GridView mGridView;
	private FragmentActivity mContext;
	private MultiModeLockTypeAdapter mAdapter;
	private int mCurrentLockIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.lock_types_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");

		mGridView = (GridView) view.findViewById(R.id.grid);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mContext = getActivity();

		ArrayList<LockType> allLocks = LockScreenApp.getApp().getLockTypeManager().getLockList();

		// The fragment passes itself as the click listener, so the adapter's item clicks arrive in
		// the on...Click methods below.
		mAdapter = new MultiModeLockTypeAdapter(allLocks, mContext, this);
		mGridView.setAdapter(mAdapter);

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
	 * Replaces the adapter's current multi-mode names and edit flag, then asks the grid to redraw.
	 * The flag-only overload below does not call notifyDataSetChanged itself.
	 */
	public void updateContent(ArrayList<String> currentMultiMode, boolean isEditable) {
		mAdapter.setMultiLockFlag(isEditable);
		mAdapter.setCurrentsList(currentMultiMode);
		mAdapter.notifyDataSetChanged();
	}

	public void updateContent(boolean isEditable) {
		mAdapter.setMultiLockFlag(isEditable);
	}

	/**
	 * Casts the host to LockTypesActivity, so this fragment throws a ClassCastException inside any
	 * other activity.
	 */
	@Override
	public void onEditClick(LockType lock) {
		((LockTypesActivity) mContext).startLockTypeEditor(lock);

	}

	@Override
	public void onApplyClick(LockType lock) {
	}

	@Override
	public void onInfoClick(LockType lock) {
		// Opens the tooltip for this lock under the tag "LockTooltip", using the activity's
		// support fragment manager.
		LockToolTipDialog.getInstance(lock).show(mContext.getSupportFragmentManager(), "LockTooltip");

	}

	/**
	 * Passes only the lock's name to the host's removal call, with the same LockTypesActivity cast
	 * as onEditClick.
	 */
	@Override
	public void onRemoveFromMultiLock(LockType lock) {
		((LockTypesActivity) mContext).removeFromMultiLock(lock.getName());
		
	}

}
