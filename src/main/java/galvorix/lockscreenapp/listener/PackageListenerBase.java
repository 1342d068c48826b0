/*
 * A no-op base with start and stop hooks and a callback interface that has the same shape as
 * PackageListener's.
 */
package galvorix.lockscreenapp.listener;

public class PackageListenerBase {
	
	public interface IPackageListenerCallback {
		void onTargetedPackageLaunched(String packageName);

		void onTopTaskChanged(String packageName); 
	}

	public PackageListenerBase() {
	}
	
	public void start(IPackageListenerCallback callback) {
	}
	
	public void stop() {
	}

}
