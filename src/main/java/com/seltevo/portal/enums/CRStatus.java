/*
 * Maps each change-request status to the integer code returned by toInt().
 */
package com.seltevo.portal.enums;

public enum CRStatus {
    NEW(0),
    APPROVED(1),
    DELETED(2),
    REJECTED(3);

    private int status;

    CRStatus(int status) {
        this.status = status;
    }

    public int toInt() {
        return status;
    }
}
