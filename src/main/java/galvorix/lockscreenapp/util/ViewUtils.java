/*
 * Sets a view's background drawable through View.setBackground in one static call.
 */
package galvorix.lockscreenapp.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
