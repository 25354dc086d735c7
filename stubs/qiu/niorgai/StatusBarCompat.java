// A small working replacement for StatusBarCompat (qiu.niorgai), written from the app's callers.
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

	private StatusBarCompat() {
	}

	/** Colours the activity's status bar (Android 5.0 and later; older versions are left as is). */
	public static void setStatusBarColor(Activity activity, int statusColor) {
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(statusColor);
	}
}
