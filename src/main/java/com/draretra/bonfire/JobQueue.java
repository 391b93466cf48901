/*
 * Keeps Job callbacks in insertion order and runs them all on runAll. A job added twice runs
 * twice.
 */
package com.draretra.bonfire;

import java.util.ArrayList;
import java.util.List;

public class JobQueue {

    private List<Job> jobs = new ArrayList<Job>();

    public void runAll() {
        for (Job job : jobs) {
            job.execute();
        }
    }

    public void addJob(Job job) {
        jobs.add(job);
    }

    public void removeJob(Job job) {
        // Removes only the first entry equal to the job, so a job added twice stays registered
        // once.
        jobs.remove(job);
    }

}
