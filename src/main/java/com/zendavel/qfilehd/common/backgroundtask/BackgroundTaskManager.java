package com.zendavel.qfilehd.common.backgroundtask;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundTaskBase;

import java.util.ArrayList;

/**
 * Keeps the app's background tasks in the order they were added and follows them: while status
 * updating is on, a worker thread queries each task that has not finished, one after another in
 * list order, and tells the listeners after each query. Removing a task that has not finished
 * cancels it on the NAS.
 */
public class BackgroundTaskManager {
    /**
     * Pause between two rounds of status queries.
     */
    static final long UPDATE_INTERVAL_MS = 2000;

    private static BackgroundTaskManager sInstance = null;

    private final ArrayList<BackgroundTask> mTasks = new ArrayList<BackgroundTask>();
    private final ArrayList<StatusUpdateListener> mListeners = new ArrayList<StatusUpdateListener>();
    private Thread mUpdateThread = null;

    BackgroundTaskManager() {
    }

    public static synchronized BackgroundTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskManager();
        }
        return sInstance;
    }

    public void add(BackgroundTask task) {
        if (task == null) {
            return;
        }
        synchronized (mTasks) {
            mTasks.add(task);
        }
        notifyUpdate(task);
    }

    /**
     * Takes the task off the list at once; a task that has not finished is cancelled on the NAS on
     * a worker thread.
     */
    public void remove(final BackgroundTask task) {
        if (task == null) {
            return;
        }
        boolean removed;
        synchronized (mTasks) {
            removed = mTasks.remove(task);
        }
        if (!removed) {
            return;
        }
        if (!isFinished(task)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.cancel();
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            }).start();
        }
        notifyUpdate(task);
    }

    /**
     * A copy of the list, oldest task first.
     */
    public ArrayList<BackgroundTask> getTaskList() {
        synchronized (mTasks) {
            return new ArrayList<BackgroundTask>(mTasks);
        }
    }

    public int getTotalTaskCount() {
        synchronized (mTasks) {
            return mTasks.size();
        }
    }

    /**
     * Tasks the NAS reports as processing.
     */
    public int getRunningTaskCount() {
        int count = 0;
        for (BackgroundTask task : getTaskList()) {
            if (task instanceof BackgroundTaskBase && ((BackgroundTaskBase) task).isProcessing()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tasks that have not completed successfully: waiting, processing or failed.
     */
    public int getIncompleteTaskCount() {
        int count = 0;
        for (BackgroundTask task : getTaskList()) {
            if (!(task instanceof BackgroundTaskBase) || ((BackgroundTaskBase) task).getState().getStatus() != 1) {
                count++;
            }
        }
        return count;
    }

    public void setStatusUpdateListener(StatusUpdateListener listener, boolean register) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(listener);
            if (register) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Starts the status queries; a second call while they run does nothing.
     */
    public synchronized void startUpdateStatus() {
        if (mUpdateThread != null) {
            return;
        }
        mUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                while (isUpdateThread(current)) {
                    updateStatusOnce(current);
                    try {
                        Thread.sleep(UPDATE_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        mUpdateThread.start();
    }

    public synchronized void stopUpdateStatus() {
        if (mUpdateThread != null) {
            mUpdateThread.interrupt();
            mUpdateThread = null;
        }
    }

    private synchronized boolean isUpdateThread(Thread thread) {
        return mUpdateThread == thread;
    }

    /**
     * One round: each unfinished task still on the list is queried in list order, and the
     * listeners are told after each query.
     */
    void updateStatusOnce(Thread thread) {
        for (BackgroundTask task : getTaskList()) {
            if (thread != null && !isUpdateThread(thread)) {
                return;
            }
            if (isFinished(task)) {
                continue;
            }
            try {
                task.queryStatus();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            boolean stillListed;
            synchronized (mTasks) {
                stillListed = mTasks.contains(task);
            }
            if (stillListed) {
                notifyUpdate(task);
            }
        }
    }

    /**
     * Finished: the NAS has given a state (not the -1 of a task never queried) that is not
     * processing. Tasks of other kinds never finish.
     */
    private static boolean isFinished(BackgroundTask task) {
        if (!(task instanceof BackgroundTaskBase)) {
            return false;
        }
        BackgroundTaskBase base = (BackgroundTaskBase) task;
        return base.getState().getStatus() != -1 && !base.isProcessing();
    }

    private void notifyUpdate(BackgroundTask task) {
        ArrayList<StatusUpdateListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<StatusUpdateListener>(mListeners);
        }
        for (StatusUpdateListener listener : listeners) {
            try {
                listener.onUpdate(task);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
