/*
 * Callback through which a password manager reports a matching entry, together with the password,
 * or a failed entry.
 */
package galvorix.lockscreenapp.manager;

import java.util.ArrayList;

public interface IPasswordManagerCallback<T> {
	
	public void onMatch (ArrayList<T> password);
	public void onDisagree ();

}
