/*
 * Loads Properties either from the app's assets or from the classpath through the context's class
 * loader. The fallback name is used only when the requested name is empty. Any exception,
 * including a missing file, is swallowed, so callers receive empty or partly filled Properties and
 * never an exception.
 */
package notice;

import app.net.StringUtils;

import java.io.InputStream;
import java.util.Properties;

public final class PropertiesLoader {
	public static final String VERSION_PROPERTIES_FILE_NAME = "line.notice.version.properties";
	public static final String PROPERTIES_FILE_NAME = "line.notice.properties";
	
	public static Properties loadAssetProperties(final String propertiesFileName) {
	    // With a null fallback, an empty name leads to opening null, which fails and returns empty
	    // Properties.
	    return loadAssetPropertiesOrDefault(propertiesFileName, null);
	}
	
	public static Properties loadAssetPropertiesOrDefault(final String propertiesFileName, final String defaultFileName) {
        String fileName = propertiesFileName;
        if (StringUtils.isEmpty(fileName)) {
            fileName = defaultFileName;
        }

        Properties properties = new Properties();
        // Try-with-resources closes the stream. If load fails partway, entries read before the
        // failure stay in the result.
        try (InputStream in = AppContext.getContext().getAssets().open(fileName)) {
            properties.load(in);
        } catch (Exception e) {
            // 읽지 못하면 빈 properties를 반환합니다.
        }
        
        return properties;
	}

	public static Properties loadResourceProperties(final String propertiesFileName) {
        return loadResourcePropertiesOrDefault(propertiesFileName, null);
    }
	
	public static Properties loadResourcePropertiesOrDefault(final String fileName, final String defaultFileName) {
        String propertiesFileName = fileName;
        if (StringUtils.isEmpty(propertiesFileName)) {
            propertiesFileName = defaultFileName;
        }

        Properties properties = new Properties();
        // getResourceAsStream returns null for a missing resource; load then throws
        // NullPointerException, which the catch below absorbs, giving empty Properties.
        try (InputStream is = AppContext.getContext().getClassLoader().getResourceAsStream(propertiesFileName)) {
            properties.load(is);
        } catch (Exception e) {
            // 읽지 못하면 빈 properties를 반환합니다.
        }
        
        return properties;
    }
}
