package app.compat.resources;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Mac;

import mac.MacSource;

/**
 * Signs URLs for the TTS server. signUrl appends msgpad, the time in ms, and md, the Base64
 * HMAC (from setKey) of the URL followed by msgpad, so the server can check both. MacSource.FILE
 * reads its key file relative to this class.
 */
public class ResourceAnchor {
	public static Mac mac;

	public static synchronized void setKey(MacSource source, String key) throws Exception {
		mac = source.getMac(key);
	}

	/**
	 * For example "http://h/tts?text=a" becomes "http://h/tts?text=a&msgpad=1700000000000&md=..."
	 * with md = URL-encoded Base64(HMAC("http://h/tts?text=a1700000000000")).
	 */
	public static synchronized String signUrl(String url) throws Exception {
		String msgpad = String.valueOf(System.currentTimeMillis());
		byte[] digest = mac.doFinal((url + msgpad).getBytes("UTF-8"));
		String md = URLEncoder.encode(Base64.encodeToString(digest, Base64.NO_WRAP), "UTF-8");
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "msgpad=" + msgpad + "&md=" + md;
	}
}
