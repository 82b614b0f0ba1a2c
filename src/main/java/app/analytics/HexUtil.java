/*
 * Converts between hex strings and byte arrays, two hex digits per byte, accepting either letter
 * case.
 */
package app.analytics;

public class HexUtil {
    public static byte[] hexToBytes(String str) {
        byte[] bytes;
        int length = str.length();
        // An odd length or a non-hex character throws IllegalArgumentException; an empty string
        // gives an empty array.
        if (length % 2 == 0) {
            bytes = new byte[(length / 2)];
            int i = 0;
            while (i < length) {
                int digit = Character.digit(str.charAt(i), 16);
                int digit2 = Character.digit(str.charAt(i + 1), 16);
                if (digit == -1 || digit2 == -1) {
                    throw new IllegalArgumentException("purported base16 string has illegal char");
                }
                // The first digit fills the upper nibble: "A3" gives 10 * 16 + 3 = 163, which is
                // stored as the byte -93.
                bytes[i / 2] = (byte) ((digit << 4) + digit2);
                i += 2;
            }
        } else {
            throw new IllegalArgumentException("purported base16 string has odd number of characters");
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Pads values below 0x10 with a leading zero, so 0x05 becomes "05" and not "5".
            if ((b & 240) == 0) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 255));
        }
        return sb.toString().toUpperCase();
    }
}
