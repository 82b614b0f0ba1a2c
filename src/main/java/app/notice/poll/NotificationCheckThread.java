/*
 * Runs a single polling loop: while the shared running flag is true it waits pollIntervalMs, or
 * less if wake() is called, then posts NoticeManager.pollOnce to the main looper. Clearing running
 * ends the loop only after the current wait. On exit the thread drops itself from instance, so the
 * next getInstance call returns a fresh thread that can be started again.
 */
package app.notice.poll;

import android.os.Handler;
import android.os.Looper;

import app.net.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationCheckThread extends Thread {

    public static Logger log = new Logger("LAN-LoopThread");
    public static volatile NotificationCheckThread instance = null;
    public static AtomicBoolean running = new AtomicBoolean();

    public static AtomicBoolean getRunning() {
        return running;
    }

    public static synchronized NotificationCheckThread getInstance() {
        if (instance == null) {
            instance = new NotificationCheckThread();
        }

        return instance;
    }

    /**
     * Stays 0 until updateInterval runs, and wait(0) blocks until wake() is called, so
     * updateInterval must run before start.
     */
    public static long pollIntervalMs;

    public Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void updateInterval() {
        log.debug("NotificationCheckLoopThread start!!");
        log.debug("NotificationCheckLoopThread interval => " + NoticeConfig.getIntervalMinutes());

        pollIntervalMs = NoticeConfig.getIntervalMinutes() * 1000 * 60;
    }

    public synchronized void wake() {
        notifyAll();
    }

    @Override
	public void run() {
		try {
			while (running.get()) {

				synchronized (this) {
					try {
						// wait for the polling interval or until wake() is called
						wait(pollIntervalMs);
					} catch (Exception e) {
						log.error("NotificationCheckLoopThread", e);
					}
				}

				// polling itself runs on the main thread
				synchronized (this) {
    				handler.post(new Runnable() {
    					@Override
    					public void run() {
    						NoticeManager.pollOnce();
    					}
    				});
    		    } // synchronized

			} // while
		} catch (Exception e) {
		} finally {
			log.debug("NotificationCheckLoopThread finish!!");
			synchronized (NotificationCheckThread.class) {
				// Compared first, so a newer instance created after this one is not cleared by an
				// old thread finishing.
				if (instance == this) {
					instance = null;
				}
			}
		}
	}

}
