/*
 * Holds a time slot ID with from and to times, returning the stored times multiplied by 1000.
 */
package com.seltevo.portal.entity;

public class TimeStaffRegister {
    private Long nocTimeId;
    private Long fromTime;
    private Long toTime;

    public Long getNocTimeId() {
        return nocTimeId;
    }

    public void setNocTimeId(Long nocTimeId) {
        this.nocTimeId = nocTimeId;
    }

    public Long getFromTime() {
        // For example 1600 is returned as 1600000; a null field throws on unboxing.
        return fromTime * 1000;
    }

    public void setFromTime(Long fromTime) {
        this.fromTime = fromTime;
    }

    public Long getToTime() {
        return toTime * 1000;
    }

    public void setToTime(Long toTime) {
        this.toTime = toTime;
    }
}
