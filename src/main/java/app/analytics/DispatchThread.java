/*
 * Runs one background thread that executes queued Runnable tasks one at a time in arrival order,
 * so hits are sent off the caller's thread. sendHit wraps each hit in a task that builds the
 * Tracker through TrackerBuilder on its first run and then forwards the hit with its timestamp.
 * The queue, the dryRun flag and the tracker are shared between callers and the worker loop. Any
 * Throwable escaping a task switches the thread into dry-run mode, after which queued tasks are
 * taken but discarded. stop ends the loop.
 */
package app.analytics;

import android.content.Context;

import annotations.Exposed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

public class DispatchThread extends Thread implements Dispatcher {
    public static DispatchThread instance;
    public final Context context;
    public volatile boolean dryRun;
    public volatile boolean quitRequested;
    public final LinkedBlockingQueue<Runnable> queue;
    public volatile Tracker tracker;

    /**
     * Creates the shared instance on the first call; later calls return that same instance
     * whatever context they pass.
     */
    public static DispatchThread getInstance(Context context) {
        if (instance == null) {
            instance = new DispatchThread(context);
        }
        return instance;
    }

    public DispatchThread(Context context) {
        super("GAThread");
        this.queue = new LinkedBlockingQueue<>();
        this.dryRun = false;
        this.quitRequested = false;
        // Stores the application context instead of the given one; a null context stays null.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        // The thread starts inside the constructor, so tasks can be queued as soon as the object
        // exists.
        start();
    }

    @Exposed
    public DispatchThread(Context context, Tracker tracker) {
        super("GAThread");
        this.queue = new LinkedBlockingQueue<>();
        this.dryRun = false;
        this.quitRequested = false;
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.tracker = tracker;
        start();
    }

    @Override
    public void sendWithCurrentTime(String hit) {
        sendHit(hit, System.currentTimeMillis());
    }

    @Override
    public void enqueue(Runnable runnable) {
        this.queue.add(runnable);
    }

    @Exposed
    public void stop() {
        // The flag is set before the interrupt, so when take throws InterruptedException the loop
        // condition already sees quitRequested and the loop exits.
        this.quitRequested = true;
        interrupt();
    }

    @Exposed
    public int getQueueSize() {
        return this.queue.size();
    }

    @Exposed
    public Tracker getTracker() {
        return this.tracker;
    }

    @Exposed
    public boolean isDisabled() {
        return this.dryRun;
    }

    /**
     * Renders the full stack trace as text for the warning log.
     */
    public final String stackTraceToString(Throwable throwable) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteArrayOutputStream);
        throwable.printStackTrace(printStream);
        printStream.flush();
        return new String(byteArrayOutputStream.toByteArray());
    }

    @Exposed
    public void sendHit(final String hit, final long timestamp) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The tracker is created lazily on the dispatch thread
                if (DispatchThread.this.tracker == null) {
                    TrackerBuilder builder = TrackerBuilder.getInstance();
                    builder.initialize(DispatchThread.this.context, DispatchThread.this);
                    DispatchThread.this.tracker = builder.build();
                }
                DispatchThread.this.tracker.sendHit(timestamp, hit);
            }
        });
    }

    @Override
    public void run() {
        while (!this.quitRequested) {
            try {
                try {
                    Runnable task = this.queue.take();
                    // In dry-run mode tasks are still removed from the queue but never run.
                    if (!this.dryRun) {
                        task.run();
                    }
                } catch (InterruptedException e) {
                    // An interrupt, for example from stop, is only logged; the loop then re-checks
                    // quitRequested.
                    Logger.info(e.toString());
                }
            } catch (Throwable throwable) {
                Logger.warn("Error on GAThread: " + stackTraceToString(throwable));
                Logger.warn("Google Analytics is shutting down.");
                // After any failure the thread keeps running but drops every later task.
                this.dryRun = true;
            }
        }
    }
}
