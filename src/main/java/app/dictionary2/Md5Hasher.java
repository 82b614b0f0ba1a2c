/*
 * Computes a file's MD5 digest as 32 uppercase hex characters, reading the file in 8 KB chunks
 * through one MessageDigest held by each instance. hashFile is the one-call form: it builds a new
 * hasher and returns null instead of throwing on I/O errors, and hash also returns null for
 * directories.
 */
package app.dictionary2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Hasher {

	private final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private MessageDigest digest = null;

	public static String hashFile(File path) {
		String md5 = null;
		try {
			md5 = new Md5Hasher().hash(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return md5;
	}

	public Md5Hasher() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(byteToHex(b));
		}
		return builder.toString();
	}

	private String byteToHex(byte b) {
		// Masking before shifting keeps the sign bits of a negative byte out of the array index.
		// For 0xAB the high nibble gives 'A' and the low nibble gives 'B'.
		char char1 = HEX_CHARS[(b & 0xF0) >> 4];
		char char2 = HEX_CHARS[b & 0x0F];

		return Character.toString(char1) + (Character.toString(char2));
	}

	public String hash(File file) throws IOException {
		FileInputStream in = null;
		String hash = null;

		if (!file.isDirectory()) {
			try {
				in = new FileInputStream(file);

				// Reset because the same digest is reused across hash calls on one instance.
				digest.reset();
				byte[] bytes = new byte[8192];
				int byteCount;
				while ((byteCount = in.read(bytes)) > -1) {
					digest.update(bytes, 0, byteCount);
				}

				byte[] md5 = digest.digest();

				hash = toHex(md5); // to 32 hex characters
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}

		return hash;
	}
}
