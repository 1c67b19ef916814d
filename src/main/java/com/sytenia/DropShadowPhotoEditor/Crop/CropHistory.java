package com.sytenia.DropShadowPhotoEditor.Crop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Keeps the background work of the crop sessions, so a screen that pauses can stop its own.
 * Work started by BitmapUtils.startBackgroundJob is kept under the session opened last.
 */
public class CropHistory {
    private static CropHistory instance;
    private CropSessionRegistry current;

    public static synchronized CropHistory getInstance() {
        if (instance == null)
            instance = new CropHistory();
        return instance;
    }

    synchronized void keep(Future<?> job) {
        if (current != null)
            current.jobs.add(job);
    }

    /**
     * Stops the session's jobs that are still running (a job waiting is interrupted) and forgets them.
     */
    public synchronized void cancelAll(CropSessionRegistry registry) {
        for (Future<?> job : registry.jobs)
            job.cancel(true);
        registry.jobs.clear();
    }

    /**
     * One crop screen's session; each screen makes one with itself, which opens it.
     */
    public static class CropSessionRegistry {
        private final List<Future<?>> jobs = new ArrayList<>();

        public CropSessionRegistry() {
            CropHistory history = getInstance();
            synchronized (history) {
                history.current = this;
            }
        }
    }
}
