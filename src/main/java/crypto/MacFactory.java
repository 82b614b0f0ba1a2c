package crypto;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the HMAC-SHA1 used to sign URLs.
 */
public class MacFactory {
	public static final String ALGORITHM = "HmacSHA1";

	/**
	 * Returns a Mac keyed with the UTF-8 bytes of key.
	 */
	public static Mac create(String key) throws Exception {
		Mac mac = Mac.getInstance(ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), ALGORITHM));
		return mac;
	}
}
