/*
 * Stand-in for the crash-log SDK's CrashHandler: sends an uncaught exception to the
 * collector as a FATAL crash dump, then hands it to the handler that was installed before.
 */
package app.report;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public final NeloLogger logger;

	public CrashHandler(NeloLogger logger) {
		this.logger = logger;
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable e) {
		// Sent from its own thread, as the crashing one may be the main thread, where network
		// calls are refused; waits at most the connect timeout and one more for the write.
		Thread sender = new Thread() {
			@Override
			public void run() {
				try {
					logger.sendCrashDump(NeloLogger.LOG_LEVEL_FATAL, null, null, String.valueOf(e), new byte[0], e);
				} catch (Exception sendError) {
					sendError.printStackTrace();
				}
			}
		};
		sender.start();
		try {
			sender.join(2 * logger.timeout);
		} catch (InterruptedException ignored) {
		}
		logger.forwardUncaughtException(thread, e);
	}
}
