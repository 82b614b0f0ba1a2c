/*
 * Forwards messages unchanged to an inner WeakHandler, while each posted Runnable is wrapped in a
 * HandleTask that refers to it only weakly. The strong reference sits in a TaskNode linked into
 * the list headed by taskQueue, so a runnable stays alive while this object and its pending node
 * do, and the message queue alone does not keep it alive. Running a task or removing it by
 * callback unlinks its node, and every list change takes the one shared lock.
 */
package app.dictionary2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: A Handler wrapper whose inner handler refers to the
 * Handler.Callback and to posted runnables only through weak references
 */
public class SafeHandler {
    public final WeakHandler handler;
    /**
     * Strong reference kept here so the callback lives as long as this object; WeakHandler sees it
     * only through a WeakReference.
     */
    public final Handler.Callback callback;

    /**
     * Sentinel head whose runnable is null; real nodes are inserted right after it, newest first.
     */
    public final @GuardedBy("lock") TaskNode taskQueue;

    /**
     * One lock shared by the head and every node, so link changes anywhere in the list are
     * serialized.
     */
    public Lock lock = new ReentrantLock();

    public final Looper getLooper() {
        return handler.getLooper();
    }


    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }


    public final boolean hasMessagesWithToken(int what, Object object) {
        return handler.hasMessages(what, object);
    }

    /**
     * Each post creates a new node, so posting the same Runnable twice gives two independent
     * tasks.
     */
    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapRunnable(r));
    }


    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(wrapRunnable(r));
    }


    public final boolean postAtTime(@NonNull Runnable r, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), uptimeMillis);
    }


    public final boolean postAtTimeWithToken(Runnable r, Object token, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        // Nodes are matched by identity from newest to oldest, so only the latest pending posting
        // of r is removed; if r already ran or was not posted through this object, nothing
        // happens.
        HandleTask task = taskQueue.findAndUnlink(r);
        if ( task != null ) {
            handler.removeCallbacks(task);
        }
    }


    public final void removeCallbacksWithToken(Runnable r, Object token) {
        // Same lookup as removeCallbacks; the handler then removes the task only where the token
        // also matches.
        HandleTask task = taskQueue.findAndUnlink(r);
        if ( task != null ) {
            handler.removeCallbacks(task, token);
        }
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }


    public final void removeMessagesWithToken(int what, Object token) {
        handler.removeMessages(what, token);
    }


    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }


    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }


    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }


    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }


    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }


    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }






    public static class WeakHandler extends Handler {

        public final WeakReference<Handler.Callback> callbackRef;


        /**
         * The no-argument Handler constructor binds to the calling thread's Looper.
         */
        public WeakHandler() {
            callbackRef = null;
        }


        public WeakHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }


        public WeakHandler(WeakReference<Handler.Callback> weakRef) {
            callbackRef = weakRef;
        }


        public WeakHandler(Looper looper, WeakReference<Handler.Callback> weakRef) {
            super(looper);
            callbackRef = weakRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A null reference comes from the constructors without a callback, and a cleared one
            // means the callback was collected; either way the message is dropped.
            Reference<Handler.Callback> ref = callbackRef;
            if ( ref == null ) {
                return;
            }

            Handler.Callback cb = ref.get();
            if ( cb == null ) {
                return;
            }

            cb.handleMessage(msg);
        }
    }

    public final HandleTask wrapRunnable(@NonNull Runnable runnable) {
        if ( runnable == null )
            throw new NullPointerException("Runnable can't be null");

        TaskNode node = new TaskNode(lock, runnable);
        taskQueue.insert(node);
        return node.handle;
    }

    public static class TaskNode {

        public final @NonNull HandleTask handle;

        public final @NonNull Runnable runnable;

        public @Nullable TaskNode next;

        public @Nullable TaskNode previous;

        public @NonNull Lock lock;

        public TaskNode(@NonNull Lock lock, @NonNull Runnable r) {
            runnable = r;
            this.lock = lock;
            // The handle gets only weak references to the runnable and to this node, so what the
            // message queue holds keeps neither alive.
            handle = new HandleTask(new WeakReference<Runnable>(r), new WeakReference<TaskNode>(this));
        }

        /**
         * Example: with head followed by A, inserting B on the head gives head, B, A.
         */
        public void insert(@NonNull TaskNode node) {
            lock.lock();
            try {
                if ( next != null ) {
                    next.previous = node;
                }
                node.next = next;
                this.next = node;
                node.previous = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Clearing both links afterwards makes a repeat call change nothing, which matters because
         * HandleTask.run and findAndUnlink can both unlink the same node.
         */
        public HandleTask unlink() {
            lock.lock();
            try {
                if ( previous != null ) {
                    previous.next = next;
                }

                if ( next != null ) {
                    next.previous = previous;
                }

                next = previous = null;
            } finally {
                lock.unlock();
            }

            return handle;
        }

        public @Nullable HandleTask findAndUnlink(Runnable r) {
            lock.lock();
            try {
                TaskNode item = next;
                while ( item != null ) {
                    if ( item.runnable == r ) {
                        // unlink takes the same lock again, which ReentrantLock allows on the
                        // thread that already holds it.
                        return item.unlink();
                    }
                    item = item.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    public static class HandleTask implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<TaskNode> nodeRef;

        public HandleTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // The node is unlinked before running, so removeCallbacks for this runnable during or
            // after its run finds nothing; a collected runnable is skipped.
            Runnable r = runnableRef.get();
            TaskNode node = nodeRef.get();
            if ( node != null )
                node.unlink();
            if ( r != null )
                r.run();
        }
    }

    /**
     * Uses the calling thread's Looper and no callback, so sent messages reach handleMessage and
     * are dropped.
     */
    public SafeHandler() {
        taskQueue = new TaskNode(lock, null);
        callback = null;

        handler = new WeakHandler();
    }

    public SafeHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        taskQueue = new TaskNode(lock, null);
        this.callback = callback;

        handler = new WeakHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    public SafeHandler(@NonNull Looper looper) {
        taskQueue = new TaskNode(lock, null);

        callback = null;

        handler = new WeakHandler(looper);
    }

    /**
     * With a null callback the WeakReference holds null and every message is dropped.
     */
    public SafeHandler(@Nullable Handler.Callback callback) {
        taskQueue = new TaskNode(lock, null);

        this.callback = callback;

        handler = new WeakHandler(new WeakReference<Handler.Callback>(callback));
    }
}
