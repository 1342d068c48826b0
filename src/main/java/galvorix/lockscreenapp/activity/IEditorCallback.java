/*
 * One callback from editor to host; LockEditorActivity answers it by returning RESULT_OK and
 * finishing.
 */
package galvorix.lockscreenapp.activity;

/**
 * Implemented by the screens that host an editor; the editor calls it once a password or a
 * setting is confirmed.
 */
public interface IEditorCallback {
	void onPasswordConfirmed();
}
