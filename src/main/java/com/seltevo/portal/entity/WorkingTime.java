package com.seltevo.portal.entity;

public class WorkingTime {
    /**
     * Start and end of the staff member's working time, in milliseconds.
     */
    private long startTime = 0;
    private long endTime = 0;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
