/*
 * Computes the SHA-1 digest of a string, encoded with the platform default charset, as a
 * 40-character lowercase hex string; returns null for input that StringUtils.isEmpty rejects or
 * when the SHA1 algorithm is unavailable.
 */
package notice;

import app.net.Logger;
import app.net.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static Logger LOGGER = new Logger("SHA1");
    
    public static String sha1Hex(String input) {
        if (StringUtils.isEmpty(input)) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] bytes = md.digest(input.getBytes());
            // Signum 1 keeps the number non-negative, so toString(16) has no minus sign but drops
            // leading zeros; a digest starting with byte 0x0a gives 39 digits, padded back to 40
            // below.
            BigInteger bigInt = new BigInteger(1, bytes);
            String hashStr = bigInt.toString(16);

            // SHA1 hex 문자열 길이
            final int hashSize = 40;
            int size = hashStr.length();
            if (size < hashSize) {
                StringBuilder sb = new StringBuilder(hashSize);
                int diff = hashSize - size;
                for (int i = 0; i < diff; i++) {
                    sb.append('0');
                }
                sb.append(hashStr);
                hashStr = sb.toString();
            }

            return hashStr;
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(e.getMessage());
            return null;
        }
    }
}
