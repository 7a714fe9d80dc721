/*
 * Exposes a status flag that reads false until something sets it.
 */
package com.seltevo.portal.data.response;

public class BaseResponse {

    private boolean status = false;

    public boolean getStatus() {
        return status;
    }
}
