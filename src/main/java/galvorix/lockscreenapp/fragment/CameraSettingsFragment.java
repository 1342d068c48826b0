/*
 * Settings screen for the front-camera option and three alert email addresses, each with its own
 * use checkbox. Views are looked up in onViewCreated, then filled from Prefs and wired in
 * onActivityCreated, so that order must hold. Nothing is written until Save is pressed, which
 * stores every field through Prefs and then calls IEditorCallback.onPasswordConfirmed on the host
 * activity. The camera checkbox is disabled when the device reports no front camera.
 */
package galvorix.lockscreenapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.activity.IEditorCallback;

public class CameraSettingsFragment extends Fragment {

	private static final String TAG = CameraSettingsFragment.class
			.getSimpleName();
	
	/**
	 * Profile keys matched in setUIEnabled with equals, so any other string enables or disables
	 * nothing.
	 */
	private String UI_PROFILE_CAMERA = "ui_profile_camera";
	private String UI_PROFILE_EMAIL = "ui_profile_email";

	private IEditorCallback mCallback;
	
	private CheckBox mOnOff;
	
	private EditText mEmail1;
	private CheckBox mCbEmail1;
	private EditText mEmail2;
	private CheckBox mCbEmail2;
	private EditText mEmail3;
	private CheckBox mCbEmail3;
	
	private Button mSave;

	/**
	 * The host activity must implement IEditorCallback; if it does not, attaching fails with a
	 * ClassCastException that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (IEditorCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IEditorCallback");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.settings_camera_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		mOnOff = (CheckBox)view.findViewById(R.id.cb_on_off_camera);
		// Only the camera checkbox is disabled when the front-camera system feature is missing;
		// the email fields stay usable.
		if (!getActivity().getPackageManager().hasSystemFeature("android.hardware.camera.front")) {
		    // no front-facing camera, disable UI
			setUIEnabled(false, UI_PROFILE_CAMERA);
		} 
		
		mEmail1 = (EditText)view.findViewById(R.id.email1);
		mCbEmail1 = (CheckBox)view.findViewById(R.id.cb_email1);
		
		mEmail2 = (EditText)view.findViewById(R.id.email2);
		mCbEmail2 = (CheckBox)view.findViewById(R.id.cb_email2);
		
		mEmail3 = (EditText)view.findViewById(R.id.email3);
		mCbEmail3 = (CheckBox)view.findViewById(R.id.cb_email3);
		
		mSave = (Button)view.findViewById(R.id.btn_save);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// The listener is attached before setChecked, so loading the saved flag already fires it
		// once.
		mOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkForAuthorizationEmail();				
			}
		});
		mOnOff.setChecked(Prefs.getUseCameraFlag(getActivity()));
		
		mEmail1.setText(Prefs.getEmail(getActivity(), 1));
		// The saved state is applied before the listener is attached, so a box stored as checked
		// next to empty text is not unticked on load.
		mCbEmail1.setChecked(Prefs.getEmailUsing(getActivity(), 1));
		mCbEmail1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A tick is refused while the address is empty: the box is reset to false, which
				// re-enters this listener with isChecked false and stops there.
				if (isChecked) {
					if (TextUtils.isEmpty(mEmail1.getText().toString())) {
						Toast.makeText(getActivity(), "Enter email", Toast.LENGTH_LONG).show();
						mCbEmail1.setChecked(false);
					}
				}								
			}
		});
		
		mEmail2.setText(Prefs.getEmail(getActivity(), 2));
		mCbEmail2.setChecked(Prefs.getEmailUsing(getActivity(), 2));
		mCbEmail2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (TextUtils.isEmpty(mEmail2.getText().toString())) {
						Toast.makeText(getActivity(), "Enter email", Toast.LENGTH_LONG).show();
						mCbEmail2.setChecked(false);
					}
				}								
			}
		});
		
		mEmail3.setText(Prefs.getEmail(getActivity(), 3));
		mCbEmail3.setChecked(Prefs.getEmailUsing(getActivity(), 3));
		mCbEmail3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (TextUtils.isEmpty(mEmail3.getText().toString())) {
						Toast.makeText(getActivity(), "Enter email", Toast.LENGTH_LONG).show();
						mCbEmail3.setChecked(false);
					}
				}								
			}
		});
		
		// Shows a toast, writes all fields, and only then hands control back to the activity, so
		// the callback runs after every write has been issued.
		mSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Save settings", Toast.LENGTH_LONG).show();
				saveSettings();
				mCallback.onPasswordConfirmed();
			}
		});
		
	}
	
	/**
	 * Each address is stored even when its box is unchecked, so the text and the use flag are kept
	 * separately for each of slots 1 to 3.
	 */
	private void saveSettings() {
		//save on_off flag
		Prefs.setUseCameraFlag(getActivity(), mOnOff.isChecked());
		
		//save email 1 options
		Prefs.setEmail(getActivity(), mEmail1.getText().toString(), 1);
		Prefs.setEmailToUse(getActivity(), 1, mCbEmail1.isChecked());
		
		//save email 2 options
		Prefs.setEmail(getActivity(), mEmail2.getText().toString(), 2);
		Prefs.setEmailToUse(getActivity(), 2, mCbEmail2.isChecked());
		
		//save email 3 options
		Prefs.setEmail(getActivity(), mEmail3.getText().toString(), 3);
		Prefs.setEmailToUse(getActivity(), 3, mCbEmail3.isChecked());
	}

	private void checkForAuthorizationEmail() {
	}
	
	/**
	 * Enables or disables one group of views. The email branch needs the email fields already
	 * looked up; the camera branch is the one called from onViewCreated before those fields are
	 * assigned.
	 */
	private void setUIEnabled(boolean val, String profile) {
		if (profile.equals(UI_PROFILE_CAMERA)) {
			mOnOff.setEnabled(val);
		} else if (profile.equals(UI_PROFILE_EMAIL)) {
			mEmail1.setEnabled(val);
			mCbEmail1.setEnabled(val);
			
			mEmail2.setEnabled(val);
			mCbEmail2.setEnabled(val);
			
			mEmail3.setEnabled(val);
			mCbEmail3.setEnabled(val);
		}
		
	}
}
