/*
 * Carries a from/to time pair, set once by the constructor, with no getters.
 */
package com.seltevo.portal.data;

public class RegisterTimeNOCRequest {

    public RegisterTimeNOCRequest(long fromTime, long toTime) {
        this.fromTime = fromTime;
        this.toTime = toTime;
    }
    private long fromTime;
    private long toTime;
}
