package com.seltevo.portal.entity;

public class EmployeeNOCTime {
    private Long fromTime;
    private Long toTime;

    public Long getFromTime() {
        // Stored in seconds like TimeStaffRegister's slots, so the getter returns milliseconds.
        return fromTime * 1000;
    }

    public Long getToTime() {
        return toTime * 1000;
    }
}
