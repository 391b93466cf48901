/*
 * A Runnable base whose setTask stores a code and payload before posting. Subclasses read payload
 * in run.
 */
package com.draretra.bonfire;

abstract class TaskBase implements Runnable {
    protected Object payload = null;
    private int taskType = -1;

    public void setTask(int what, Object message) {
        taskType = what;
        payload = message;
    }
}
