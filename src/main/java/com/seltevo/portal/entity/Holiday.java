package com.seltevo.portal.entity;

public class Holiday {
    /**
     * The holiday's date in milliseconds.
     */
    private long solarDate = 0;

    public long getSolarDate() {
        return solarDate;
    }
}
