/*
 * Collects string keys for request parameters along with fixed constants for debug mode, retry
 * count and a timeout in seconds, all compile-time finals.
 */
package app.notice;

public class RequestKeys {
	public static final String documentIdKey = "documentId";
	public static final String includeBodyKey = "includeBody";
	public static final String nextSeqKey = "nextSeq";
	public static final String sizeKey = "size";

	public static final boolean debugEnabled = false;
	public static final int retryCount = 3;
	public static final long timeoutSeconds = 20;
}
