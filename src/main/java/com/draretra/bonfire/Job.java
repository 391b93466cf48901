package com.draretra.bonfire;

/**
 * A callback that can be registered and run later, e.g. by a JobQueue.
 */
public interface Job {
    /**
     * Execute the job in whatever way the implementing object sees fit
     */
    public void execute();
}
