/*
 * Builds log events that carry the application's identity, device and network details and custom
 * key-value fields, and sends them through a connector from a LogConnectorFactory. It also
 * installs itself as the process-wide crash handler. The setters, buildLog, validateConfig and
 * sendLog all read and write one shared ReportConfig. The constructor checks the version, caches
 * system services, creates the connector factory and installs the crash handler, in that order.
 * Callers then pass the result of buildLog to sendLog, or call sendCrashDump, which validates,
 * builds and sends in one step.
 */
package app.report;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.dictionary2.AppConfig;
import app.nelo.event.NeloEvent;
import app.network.NetworkHelper;
import app.network.TelephonyHelper;

import com.nhncorp.nelo2.android.exception.NeloException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * NELOlogger.<br>
 * Main class of this library
 */
public class NeloLogger {
	public static final String PROPERTIES_FILE_NAME = "project.properties";
	public static final int BUFFER_SIZE = 1024 * 32;

	public static final String LOG_LEVEL_FATAL = "FATAL";
	public static final String LOG_LEVEL_ERROR = "ERROR";
	public static final String LOG_LEVEL_WARN = "WARN";
	public static final String LOG_LEVEL_INFO = "INFO";
	public static final String LOG_LEVEL_DEBUG = "DEBUG";
	
	public static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * The constructor fills this, and validateConfig may add a default user id.
	 */
	public ReportConfig config = new ReportConfig();

    public static final String DEFAULT_SERVER_ADDRESS = "10.98.213.73";


    /**
     * Non-null only while this instance's handler is installed; installExceptionHandler uses it to
     * refuse a second install.
     */
    public CrashHandler exceptionHandler = null;


    /**
     * The default handler that was in place before ours; forwardUncaughtException passes crashes
     * on to it and uninstall restores it. It may be null when none was set.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
	public LogConnectorFactory connectorFactory = null;
	/**
	 * These three are used only when the connector factory is built: the port falls back to 10006
	 * when the given one is not positive, and the factory gets this timeout rather than
	 * config.timeout.
	 */
	public int defaultPort = 10006;
	public long timeout = 1000;
	public String protocol = "tcp";
    public boolean debug = false;
    public String charset = DEFAULT_CHARSET;


    /**
	 * Constructor
	 * 
	 * @param context
	 * @param applicationId
	 * @param applicationVersion
	 * @param applicationToken
	 * @param serverAddress
	 * @param serverPort
	 * @param userId
	 * @throws NeloException
	 */
	public NeloLogger(Context context, String applicationId,
			String applicationVersion, String applicationToken, String serverAddress,
			int serverPort, String userId) throws NeloException {
		// Checked before any state is set, so an invalid version throws before a factory is built
		// or a handler is installed.
		checkVersion(applicationVersion);
		config.projectName = applicationId;
		config.projectVersion = applicationVersion;
		config.appKey = applicationToken;
		config.serverAddress = serverAddress;
		config.serverPort = serverPort;
		config.userId = userId;

        config.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		config.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        config.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The factory is built once here, so later setServerAddress or setServerPort calls change
        // only config and not the address the factory connects to.
        initConnectorFactory(serverAddress, serverPort);

		enableExceptionHandler();
	}

	/**
	 * Entry point at application start: a logger with its crash handler installed, or null when
	 * the version is invalid. The collector's address comes from AppConfig, the one setting for
	 * every server, so the host and port given here are not contacted.
	 */
	public static NeloLogger init(Context context, String host, int port, String projectName, String version) {
		try {
			return new NeloLogger(context, projectName, version, null, AppConfig.getInstance().getLogCollectorHost(),
					AppConfig.getInstance().getLogCollectorPort(), null);
		} catch (NeloException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Set log source
	 * 
	 * @param logSource
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setLogSource(String logSource) throws NeloException {
		if (logSource == null || logSource.length() == 0) {
			throw new NeloException("Log Source  is invalid");
		}
		config.logSource = logSource;
		return true;
	}
	
	/**
	 * Set log type
	 * 
	 * @param logType
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setLogType(String logType) throws NeloException {
		if (logType == null || logType.length() == 0) {
			throw new NeloException("Log Type  is invalid");
		}
		
		config.logType = logType;
		return true;
	}

	/**
	 * Set report server address
	 * 
	 * @param serverAddress
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setServerAddress(String serverAddress) throws NeloException {
		if (serverAddress == null || serverAddress.length() == 0) {
			throw new NeloException("Report server address is invalid");
		}

		config.serverAddress = serverAddress;

		return true;
	}

	/**
	 * Set report server port
	 * 
	 * @param serverPort
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setServerPort(int serverPort) throws NeloException {
		// Accepts 1 to 65535, since 0xFFFF is the highest port number.
		if (serverPort <= 0 || serverPort > 0xFFFF) {
			throw new NeloException("Report server port is invalid");
		}
		config.serverPort = serverPort;
		return true;
	}

	/**
	 * Set timeout
	 * 
	 * @param timeout
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setTimeout(int timeout) throws NeloException {
		if (timeout < 0) {
			throw new NeloException("Timeout is invalid");
		}
		config.timeout = timeout;
		return true;
	}

	/**
	 * Set user id
	 * 
	 * @param userId
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean setUserId(String userId) throws NeloException {
		if (userId == null || userId.length() == 0) {
			throw new NeloException("User id is invalid");
		}
		config.userId = userId;
		return true;
	}

	public final boolean installExceptionHandler() {
		// One install per instance: a second call returns false and leaves the default handler
		// alone.
		if (this.exceptionHandler != null) {
			return false;
		}

		// Also refuses when any CrashHandler, such as one from another logger instance, is already
		// the default, so two of them never chain into each other.
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
			return false;
		}

		this.exceptionHandler = new CrashHandler(this);
		// Saved before it is replaced, so crashes can still reach it and uninstall can put it
		// back.
		this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler);

        return true;
	}

    public final boolean uninstallExceptionHandler() {
        Thread.UncaughtExceptionHandler currentUncaughtExceptionHandler;

        if (exceptionHandler == null) {
            return false;
        }

        currentUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // If another handler replaced ours after install, it is left in place and exceptionHandler
        // stays set.
        if (exceptionHandler != currentUncaughtExceptionHandler) {
            return false;
        }

        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        exceptionHandler = null;

        return true;
    }


	
	/**
	 * Uses a fresh strict encoder, so unmappable input such as a lone surrogate raises
	 * CharacterCodingException, which is printed and gives null. For example, "é" yields a 2-byte
	 * buffer.
	 */
	public final ByteBuffer encodeUtf8(String value) {
		ByteBuffer encoded_value = null;
		try {
			Charset charset = Charset.forName(DEFAULT_CHARSET);
			CharsetEncoder encoder = charset.newEncoder();
			encoded_value = encoder.encode(CharBuffer.wrap(value));
			
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encoded_value;
	}

	public final String toUtf8(String value) {
		return toUtf8Encoded(value, false);
	}
	
	public final String toUtf8Encoded(String value, boolean encoded) {
		String utf8 = value;

		// Null or empty input gives null, not an empty string, so callers that need bytes must
		// check for emptiness first, as buildLog does for the body.
		if (TextUtils.isEmpty(utf8)) {
			return null;
		}
		
		// Comparing canonical names means an alias such as "utf8" counts as UTF-8 and skips the
		// conversion; with the default charset field nothing is converted.
		if (!DEFAULT_CHARSET.equalsIgnoreCase(Charset.forName(this.charset).name())) {

			try {
				// Takes the bytes in the configured charset and reads them back as UTF-8; when the
				// charset name is unsupported, the original value is kept.
				utf8 = new String(value.getBytes(this.charset), DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				System.err.println(e.getMessage());
			}
		}

		if (encoded) {
			try {
				// Optional URL form encoding; for example, "a b&c" becomes "a+b%26c".
				utf8 = URLEncoder.encode(utf8, DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				System.err.println(e.getMessage());
			}
		}
		
		return utf8;
	}

	/**
	 * Traced cases: "1.2.3" and "v2" pass, ".1" fails on its first character and "1-2" fails on
	 * the hyphen, while consecutive dots as in "1..2" are accepted.
	 */
	public final void checkVersion(String version) throws NeloException {
		if (TextUtils.isEmpty(version)) {
			throw new NeloException("Version string is invalid.");
		}

		if (!isAlphanumeric(version.charAt(0))) {
			throw new NeloException("Version string is invalid.");
		}

		for (int i = 1; i < version.length(); i++) {
			char c = version.charAt(i);

			if (!(c == '.' || isAlphanumeric(c))) {
				throw new NeloException("Version string is invalid.");
			}
		}
	}

	/**
	 * Checks ASCII ranges only, so letters such as 'é' and full-width digits are rejected.
	 */
	public final boolean isAlphanumeric(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
				|| (c >= 'A' && c <= 'Z');
	}
	
	/**
	 * Clear all custom messages
	 */
	public void clearCustomMessages() {
		if(config.customMessages != null) {
			config.customMessages.clear();
		}
	}

	/**
	 * Install exception handler (enable CrashHandler)
	 */
	public void enableExceptionHandler() {
		installExceptionHandler();
	}

    /**
     * Manually control installation of NeloLogger exception handler
     */
    public void setExceptionHandlerEnabled(boolean enabled) {
        if(enabled) {
            installExceptionHandler();
        } else {
            uninstallExceptionHandler();
        }
    }

    /**
     * Prefers the cause's toString, which includes its class name; otherwise it returns the
     * message, which may be null, and buildLog then leaves out the Cause field.
     */
    public final String describeThrowable(Throwable e) {
		// get cause if it exists
		if (e.getCause() != null) {
			return e.getCause().toString();
		}

		return e.getMessage();
	}
	
	/**
	 * get custom message
	 * 
	 * @return custom messages
	 */
	public HashMap<String, String> getCustomMessages() {
		return config.customMessages;
	}
	
	/**
	 * Get log source
	 * 
	 * @return log source
	 */
	public String getLogSource() {
		if (TextUtils.isEmpty(config.logSource)) {
			return "nelo2-android";
		}

		return config.logSource;
	}

	@Override
	public void finalize() throws Throwable {
		// Uninstalls on finalization, which restores the previous default only if ours is still
		// the current one.
		setExceptionHandlerEnabled(false);
		super.finalize();
	}

    /**
	 * Get log type
	 * 
	 * @return log type
	 */
	public String getLogType() {
		if (TextUtils.isEmpty(config.logType))
			return "nelo2-log";
		
		return config.logType;
	}
	
	/**
	 * Get report configuration
	 * 
	 * @return report configuration
	 */
	public ReportConfig getConfig(){
		return config;
	}
	
	/**
	 * Get report server address
	 * 
	 * @return report server address
	 */
	public String getServerAddress() {
		return config.serverAddress;
	}

	/**
	 * Get report server port
	 * 
	 * @return report server port
	 */
	public int getServerPort() {
		return config.serverPort;
	}
	
	/**
	 * Gives the full trace, including the cause chain, as printStackTrace writes it.
	 */
	public String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		return sw.toString();
	}

	/**
	 * Create Log Info
	 * 
	 * @return always null
	 * @throws NeloException
	 */
	public NeloEvent getLogInfo() throws NeloException {
		return null;
	}

	/**
	 * Create NeloEvent (log)
	 * 
	 * @return NeloEvent
	 * @throws NeloException
	 * 
	 */
	public NeloEvent buildLog(String body,
							  String logLevel,
							  String errorCode,
							  String location,
							  long sendTime,
							  Throwable throwable) throws NeloException {

		if(config == null) {
			throw new NeloException("[Init Error]", " Nelo Handle ERROR");
		}
		
		NeloEvent log_event = new NeloEvent();
		log_event.setProjectName(toUtf8(config.projectName));
		log_event.setProjectVersion(toUtf8(config.projectVersion));
		log_event.setLogType(toUtf8(getLogType()));
		log_event.setLogSource(toUtf8(getLogSource()));
		log_event.setHost(toUtf8(NetworkHelper.getLocalIpAddress(config.connectivityManager)));
		// A null or empty body becomes an empty array; otherwise the converted text is turned into
		// bytes by getBytes() with the platform default charset.
		log_event.setBody(TextUtils.isEmpty(body) ? new byte[0] : toUtf8(body).getBytes());
		log_event.setSendTime(sendTime);

		// optional fields
		putFieldIfPresent(log_event, "logLevel", logLevel);
		putFieldIfPresent(log_event, "errorCode", errorCode);
		// The user id is "-" only after validateConfig has run; before that, an unset id simply
		// leaves out the field.
		putFieldIfPresent(log_event, "UserId", getUserId());
        putFieldIfPresent(log_event, "Location", location);
        putFieldIfPresent(log_event, "Platform", "Android "+Build.VERSION.RELEASE);
		putFieldIfPresent(log_event, "Carrier", config.telephonyManager.getNetworkOperatorName());
		putFieldIfPresent(log_event, "NetworkType", NetworkHelper.getConnectionType(config.connectivityManager));
		putFieldIfPresent(log_event, "DeviceModel", Build.MODEL);
		putFieldIfPresent(log_event, "CountryCode", TelephonyHelper.getNetworkCountry(config.telephonyManager));
		putFieldIfPresent(log_event, "NeloSDK", "nelo2-android-sdk-0.7.9");

		if (throwable != null) {
			putFieldIfPresent(log_event, "Exception", stackTraceToString(throwable));
			putFieldIfPresent(log_event, "Cause", describeThrowable(throwable));

			// If not provided explicitly location is found from stack trace
			if (location == null &&
					throwable.getStackTrace() != null &&
					throwable.getStackTrace().length > 0) {

				putFieldIfPresent(log_event, "Location", throwable.getStackTrace()[0].toString());
			}

		}

		// Custom fields go through putFieldWithDefault, so a key added with a null or empty
		// message is still sent, with "-" as its value.
		if (config.customMessages != null) {
			Iterator<String> entries = config.customMessages.keySet().iterator();
			while (entries.hasNext()) {
				String key = (String) entries.next();
				putFieldWithDefault(log_event, key, config.customMessages.get(key));
			}
		}
		return log_event;
	}

	/**
	 * Get Timeout
	 * 
	 * @return timeout
	 * 
	 */
	public int getTimeout() {
		return config.timeout;
	}

	/**
	 * Get user id
	 * 
	 * @return user id
	 */
	public String getUserId() {
		return config.userId;
	}

	/**
	 * sendCrashDump calls this before building; it also writes "-" into config for an empty user
	 * id, so later events carry that id.
	 */
	public final void validateConfig() throws NeloException {
		if (TextUtils.isEmpty(config.serverAddress)) {
			throw new NeloException("Report Server address is invalid");
		}

		if (config.serverPort <= 0) {
			throw new NeloException("Report Server port is invalid");
		}

		if (TextUtils.isEmpty(config.projectName)) {
			throw new NeloException("Application id is invalid");
		}

		if (config.timeout < 0) {
			throw new NeloException("Timeout is negative");
		}

		if (TextUtils.isEmpty(config.userId)) {
			config.userId = "-";
		}
	}

	/**
	 * Lets the crash handler pass the crash on to the handler that was replaced at install;
	 * nothing happens when there was none.
	 */
	public void forwardUncaughtException(Thread thread, Throwable e) {
		if (defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(thread, e);
		}
	}

	public final void initConnectorFactory(String serverAddress,
			int serverPort) {

		// Locks on this so concurrent first sends build the factory once; if it already exists,
		// the address and port arguments are ignored.
		synchronized (this) {
			if (connectorFactory == null) {

                int port = defaultPort;
                // An empty address falls back to the default collector and a non-positive port to
                // defaultPort; for example, ("", 0) gives the default address and port 10006.
                if (serverAddress == null || serverAddress.length() <= 0) {
                    serverAddress = DEFAULT_SERVER_ADDRESS;
                }

                if (serverPort > 0) {
                    port = serverPort;
                }

				connectorFactory = new LogConnectorFactory(serverAddress,
						port, Charset.forName(DEFAULT_CHARSET),
						timeout, protocol);
                // Copies the current flag; setDebug keeps the factory in step later, but a
                // connector already built keeps its own flag.
                connectorFactory.setDebug(this.debug);
			}
		}
	}

    public void setDebug(boolean debug) {
        this.debug = debug;

        if (this.connectorFactory != null) {
            this.connectorFactory.setDebug(debug);
        }
    }
	
	/*
	 * NeloLogger API
	 */
	/**
	 * Add custom message
	 * 
	 * @param key
	 *            custom message key
	 * @param message
	 *            custom message
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean addCustomMessage(String key, String message)
			throws NeloException {

		if (TextUtils.isEmpty(key)) {
			throw new NeloException("CustomMessage Key is invalid");
		}

		// The map is created on the first add, so getCustomMessages returns null until then.
		if (config.customMessages == null) {
			config.customMessages = new HashMap<String, String>();
		}
		// A repeated key overwrites the earlier message, and a null message is allowed.
		config.customMessages.put(key, message);
		
		return true;
	}

	/**
	 * Remove custom message
	 * 
	 * @param key
	 *            - custom message key
	 */
	public void removeCustomMessage(String key) {
		if (config.customMessages != null) {
			config.customMessages.remove(key);
		}
	}

	/**
	 * Send log
	 * 
	 * @param logEvent
	 *            - NeloEvent
	 */
	public void sendLog(NeloEvent logEvent) {
		LogConnector connector = null;
		try {
			if (logEvent == null) {
				throw new NeloException("Log Information is null.");
			}

			// Rebuilds the factory from config if it is missing, with the same defaults as at
			// construction.
			if (connectorFactory == null) {
				initConnectorFactory(config.serverAddress, config.serverPort);
			}

			if (connectorFactory == null) {
				throw new NeloException("connectorFactory is null");
			}

			if (config.projectName == null || config.projectVersion == null) {
				throw new NeloException("Project Information is null");
			}

			// The shared connector is reused while it is connected; otherwise the factory makes a
			// new one.
			connector = this.connectorFactory.getConnector();

			if (connector != null) {

				// Project name and version are set again from the raw config values, replacing the
				// converted values that buildLog stored.
				logEvent.setProjectName(config.projectName);
				logEvent.setProjectVersion(config.projectVersion);
				connector.send(logEvent);

			}

		} catch (NeloException ne) {
			// Errors never leave this method: a NeloException is printed only in debug mode, any
			// other exception always.
			if (this.debug) {
                System.out.println("[NELO2] error occurred..");
                ne.printStackTrace();
            }

		} catch (Exception e) {
			System.out.println("[Error] error occurred..");
			e.printStackTrace();
		} finally {
			if (connector != null) {
				// Runs after every attempt, successful or not, once a connector was obtained.
				connector.release();
			}
		}
	}

	/**
	 * Send crash report
	 * 
	 * @param logLevel
	 * @param location
	 * @param errorCode
	 * @param body
	 * @param dmpData
	 * @param throwable
	 * @return success or failure
	 * @throws NeloException
	 */
	public boolean sendCrashDump(
			String logLevel,
			String location,
			String errorCode,
			String body,
			byte[] dmpData,
			Throwable throwable) throws NeloException, IOException {
		// Throws before anything is built if the address, port, project name or timeout is
		// invalid.
		validateConfig();

		NeloEvent eventInfo = buildLog(body, logLevel, errorCode, location,
				System.currentTimeMillis(), throwable);
		// dmpData must not be null, because ByteBuffer.wrap rejects null and this method does not
		// catch the exception.
		eventInfo.putToFields("DmpData", ByteBuffer.wrap(dmpData));
		// Overrides the source that buildLog set, so crash dumps are always marked "CrashDump".
		eventInfo.setLogSource("CrashDump");
		
		sendLog(eventInfo);
		
		// True only means the event was handed to sendLog, which swallows send failures without
		// reporting them.
		return true;
	}

    /**
     * A null or empty key is dropped; a null or empty value becomes "-", so the key is always
     * present.
     */
    public final void putFieldWithDefault(NeloEvent logEvent, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            value = "-";
        }

        logEvent.putToFields(key, encodeUtf8(toUtf8(value)));
    }

    public void putFieldIfPresent(NeloEvent logEvent, String key, String value) {
        // Unlike putFieldWithDefault, an empty value here adds no entry at all.
        if (!TextUtils.isEmpty(value)) {
            logEvent.putToFields(key, encodeUtf8(toUtf8(value)));
        }
    }
}
