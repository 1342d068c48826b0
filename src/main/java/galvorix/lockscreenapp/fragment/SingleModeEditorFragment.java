/*
 * Fills a grid with every lock type from LockTypeManager through SingleModeLockTypeAdapter and
 * handles its clicks: edit asks the host to open that lock's editor, info shows LockToolTipDialog.
 * The view is inflated and the grid found before onActivityCreated builds the adapter, the first
 * step where the host activity is kept.
 */
package galvorix.lockscreenapp.fragment;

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
import galvorix.lockscreenapp.adapter.SingleModeLockTypeAdapter;
import galvorix.lockscreenapp.dialog.LockToolTipDialog;
import galvorix.lockscreenapp.model.LockType;

/**
 * Grid of every lock type in single mode. Clicks go to the host, which must be a
 * LockTypesActivity.
 */
public class SingleModeEditorFragment extends Fragment implements LockTypeAdapter.LockTypeAdapterClickListener {

	private static final String TAG = SingleModeEditorFragment.class.getSimpleName();
	private GridView mGridView;
	/**
	 * Kept from getActivity in onActivityCreated; onEditClick casts it, so any host other than
	 * LockTypesActivity fails on the first edit click.
	 */
	private FragmentActivity mContext;
	private SingleModeLockTypeAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.lock_types_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (GridView) view.findViewById(R.id.grid);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		mContext = getActivity();
		mAdapter = new SingleModeLockTypeAdapter(LockScreenApp.getApp().getLockTypeManager().getLockList(),
				mContext, this);
		// mGridView was set in onViewCreated, which runs before this method.
		mGridView.setAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onEditClick(LockType lock) {
		((LockTypesActivity) mContext).startLockTypeEditor(lock);
	}

	@Override
	public void onApplyClick(LockType lock) {
	}

	@Override
	public void onInfoClick(LockType lock) {
		// Shown through the host's fragment manager under the tag LockTooltip.
		LockToolTipDialog.getInstance(lock).show(mContext.getSupportFragmentManager(), "LockTooltip");
	}

	@Override
	public void onRemoveFromMultiLock(LockType lock) {
	}
}
