/*
 * Keeps a thread-shared count of finished background jobs; both methods lock the instance, so an
 * increment from one thread is seen by a read on another.
 */
package com.teltavio.ekadashi;

/**
 * Counts the background pager jobs whose result has reached the main thread. BackgroundJobTask
 * reports each one before it touches any view, so a caller that saw the count rise knows the
 * pages of that run are being rebuilt.
 */
public final class BackgroundJobMonitor {

    private int finishedJobs = 0;

    public synchronized void onJobFinished() {
        finishedJobs++;
    }

    public synchronized int finishedJobs() {
        return finishedJobs;
    }
}
