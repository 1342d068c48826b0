/*
 * Two checkboxes mirror stored preferences: their states are read from Prefs when the view is
 * created, and each change is written straight back. Changing lock protection then calls
 * TargetsActivity.followUseAppLockFlag, so EventListenerService follows the new value at once.
 */
package galvorix.lockscreenapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.TargetsActivity;

/**
 * Lock protection and the service notification, each stored in Prefs as soon as it is changed;
 * lock protection starts or stops the guard service at once.
 */
public class GeneralSettingsFragment extends Fragment {

	private static final String TAG = GeneralSettingsFragment.class.getSimpleName();

	private CheckBox mUseAppLock;
	private CheckBox mShowNotification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.settings_general_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mUseAppLock = (CheckBox) view.findViewById(R.id.cb_use_app_lock);
		mShowNotification = (CheckBox) view.findViewById(R.id.cb_show_notification);

		// The boxes are set before their listeners exist, so loading the stored values writes
		// nothing back and does not start or stop the service.
		mUseAppLock.setChecked(Prefs.getUseAppLockFlag(getActivity()));
		mShowNotification.setChecked(Prefs.getShowNotificationFlag(getActivity()));

		mUseAppLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is written before the service sync, because followUseAppLockFlag
				// reads the flag from Prefs rather than taking it as an argument.
				Prefs.setUseAppLockFlag(getActivity(), isChecked);
				TargetsActivity.followUseAppLockFlag(getActivity());
			}
		});
		mShowNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This change is only stored; no service call follows it.
				Prefs.setShowNotificationFlag(getActivity(), isChecked);
			}
		});
	}
}
