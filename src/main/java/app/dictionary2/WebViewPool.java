/*
 * Keeps a small static queue of HybridWebView instances that are already loading the dictionary
 * page, so a caller can take one instead of building it. Refills run through a SafeHandler five
 * seconds after being requested and replace the whole pool: the old views are destroyed, then the
 * requested number of new ones are created. The pool and its size are static and shared by every
 * instance, but only an instance built with a Context can refill the pool.
 */
package app.dictionary2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.naver.android.hybrid.HybridWebView;

import java.util.LinkedList;

public class WebViewPool {

	private static LinkedList<HybridWebView> webViewPool = new LinkedList<HybridWebView>();

	private static int poolSize = 3;
	private static final int MSG_CREATE_WEBVIEWS = 1;

	private Context context;


	public static LinkedList<HybridWebView> getPool() {
		return webViewPool;
	}

	/**
	 * Accepts a returned view only while the pool is under poolSize and the view is a
	 * HybridWebView; anything else is ignored.
	 */
	public static void addToPool(View v) {
		if (webViewPool.size() < poolSize && v instanceof HybridWebView) {
			webViewPool.add((HybridWebView) v);
			Logger.debug(webViewPool.size());

		}
	}


	public static void clearPool() {
		webViewPool.clear();
	}


	public static String getDictUrl() {
		return AppUtils.getWebResUrl() + "html/dict.html";
	}

	private void sendCreateMessage(int size) {
		Message msg = Message.obtain();
		msg.what = MSG_CREATE_WEBVIEWS;
		msg.arg1 = size;
		handler.sendMessageDelayed(msg, 5000L);

	}

	private SafeHandler handler = new SafeHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Skipped when there is no context or dict.html is absent, which leaves the pool as it
			// was.
			if (msg.what == MSG_CREATE_WEBVIEWS && context != null && AppUtils.fileExists(getDictUrl())) {
				int count = msg.arg1;
				for (HybridWebView old : getPool()) {
					old.destroy();
				}
				getPool().clear();
				Logger.debug("creating webviews " + count);
				for (int i = 0; i < count; i++) {
					HybridWebView v = new HybridWebView(context);
					v.loadUrl(getDictUrl());
					getPool().add(v);
				}

			}
			return true;
		}
	});

	public void prefillPool() {
		sendCreateMessage(poolSize);
	}

	/**
	 * Hands out the head of the pool and, once the last view is taken, schedules a full refill.
	 * With an empty pool it throws, so a refill from prefillPool must have run before the first
	 * call.
	 */
	public HybridWebView obtainWebView() throws Exception {

		Logger.debug(webViewPool.size());
		if (webViewPool.size() < 1)
			throw new Exception("createPrepatedHybridWebviews need to be called first!");
		HybridWebView v = webViewPool.get(0);

		LinkedList<HybridWebView> pool = webViewPool;
		pool.remove(0);
		Logger.debug(webViewPool.size());

		if (pool.size() < 1) {
			sendCreateMessage(poolSize);
		}
		return v;
	}

	public WebViewPool() {
	}

	public WebViewPool(Context context) {
		this.context = context;
	}

	/**
	 * Writes the static field, so the new size applies to every instance and to addToPool.
	 */
	public void setPoolSize(int poolSize0705) {
		this.poolSize = poolSize0705;
	}

}
