/*
 * Builds a javax.crypto.Mac from a string in one of two ways: KEY passes the string straight to
 * MacFactory.create, while FILE treats it as a classpath resource path resolved against
 * ResourceAnchor, loads it as Properties and passes one of its values to MacFactory.create as the
 * key.
 */
package mac;

import app.compat.resources.ResourceAnchor;
import crypto.MacFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Mac;

public enum MacSource {
	KEY {
		@Override
		public Mac getMac(String key) throws Exception {
			return MacFactory.create(key);
		}
	},
	FILE {
		@Override
		public Mac getMac(String filename) throws Exception {
			Properties properties = new Properties();
			InputStream input = null;
			Mac mac;
			try {
				input = ResourceAnchor.class.getResourceAsStream(filename);
				if (input == null) {
					throw new FileNotFoundException(filename);
				}
				properties.load(input);
				// properties 파일의 첫 번째 값을 key로 사용합니다.
				mac = MacFactory.create((String)(properties.elements().nextElement()));
			} finally {
				// The stream is closed even when loading or key creation throws. A resource with
				// no entries makes nextElement throw NoSuchElementException. A missing resource
				// fails with FileNotFoundException before any stream exists.
				if (input != null) {
					input.close();
				}
			}
			return mac;
		}
	};

	public abstract Mac getMac(String filename) throws Exception;
}
