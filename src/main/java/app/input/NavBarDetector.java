package app.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

/**
 * Caches the navigation-bar lookup; navBarChecked and hasNavBar are written under lock.
 */
public class NavBarDetector {
	public boolean navBarChecked;
	public boolean hasNavBar;
	public Object lock = new Object();

	/**
	 * Asks the window manager service through reflection whether a navigation bar exists.
	 * The result is cached after the first call.
	 */
	public boolean hasNavigationBar() {
		if(navBarChecked){
			return hasNavBar;
		}
		// Any reflection failure leaves hasNavBar unchanged (false by default), and navBarChecked
		// is still set, so the lookup is never retried.
		try{
			Object windowManagerService = Class.forName("android.os.ServiceManager")
					.getDeclaredMethod("getService", String.class)
					.invoke(null, "window");
			Object windowManager = Class.forName("android.view.IWindowManager$Stub")
					.getDeclaredMethod("asInterface", IBinder.class)
					.invoke(null, (IBinder) windowManagerService);
		
			Method hasNavigationBar = windowManager.getClass()
					.getDeclaredMethod("hasNavigationBar");
			synchronized(lock){
				// A null result would fail unboxing and be swallowed by the catch below.
				hasNavBar = (Boolean)hasNavigationBar.invoke(windowManager);
			}
		} catch(Exception e){
			// do nothing
		}
		
		synchronized(lock){			
			navBarChecked = true;
		}
		return hasNavBar;
	}

	/**
	 * Returns true when the device has neither a permanent menu key nor a back key.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean needsOnScreenKeys(Context context) {
		ViewConfiguration vcfg = ViewConfiguration.get(context);
		boolean hasPermMenuKey = vcfg.hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasPermMenuKey && !hasBackKey;
	}
}
