/*
 * Base for managers that record a sequence of items and then check later input against it;
 * subclasses set the starting state and the callback, while this constructor supplies empty lists
 * and editor mode.
 */
package galvorix.lockscreenapp.manager;

import java.util.ArrayList;

public abstract class PasswordManager<T> {

	public abstract void submitEntering();

	public abstract void reset();

	public abstract void sendPasswordItem(T item);

	protected ArrayList<T> mPassword;
	protected ArrayList<T> mPassword2;

	protected ArrayList<T> mCurrents;
	protected int mCurrentState;

	protected boolean mEditor;

	IPasswordManagerCallback mCallback;

	public int STATE_RECORDER = 0;
	public int STATE_RECOGNIZER = 1;

	public PasswordManager() {
		mCurrents = new ArrayList<T>();

		mPassword2 = new ArrayList<T>();
		mPassword = new ArrayList<T>();
		mEditor = true;
	}
}
