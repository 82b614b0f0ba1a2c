package app.util;

import app.net.Logger;

/**
 * The notice SDK's shared logger.
 */
public final class NoticeLog {

    public static final Logger logger = new Logger("LAN");
}
