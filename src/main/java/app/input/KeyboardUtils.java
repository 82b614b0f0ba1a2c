package app.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 키보드 관련 유틸리티 클래스<br>
 *
 */

public class KeyboardUtils {
	
	/**
	 * Shared by all callers, so the detector's cached navigation-bar result is also shared.
	 */
	public static NavBarDetector detector = new NavBarDetector();
	
	/**
	 * 키보드를 숨기는 함수(일정 시간 뒤)
	 */
	public static void hideSoftInputDelayed(final Context context, final View view, int delay) {
		final Timer timer = new Timer();
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				hideSoftInput(context, view);
				timer.cancel();
			}
		};
		// Each call starts a new Timer whose task runs on that Timer's own thread, not the
		// caller's, after delay milliseconds.
		timer.schedule(t, delay);
	}

	/**
	 * 소프트 키보드를 나타나게 하는 함수(일정 시간 뒤)
	 */
	public static void showSoftInputDelayed(final Context context, final View view, int delay) {
		final Timer timer = new Timer();
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				showSoftInput2(context, view);
				timer.cancel();
			}
		};
		timer.schedule(t, delay);
	}
	
	/**
	 * Returns true when the device has neither a permanent menu key nor a back key.
	 */
	public static boolean hasPermanentMenu(Context c) {
		return detector.needsOnScreenKeys(c);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager nManager;
		nManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 requests no extra hide conditions; the view's current window token selects the
		// window.
		nManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput2(Context context, View view) {
		InputMethodManager nManager;
		nManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even when the user has not explicitly requested input.
		nManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Toggle virtual keyboard display state.
	 * @param context Context of the app.
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null manager makes this method do nothing.
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

}
