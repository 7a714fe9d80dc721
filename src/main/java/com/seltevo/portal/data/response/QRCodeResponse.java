/*
 * Gson target for the QR endpoint; the qr key fills the string that getQRCode returns.
 */
package com.seltevo.portal.data.response;

public class QRCodeResponse {

    private String qr = "";

    public String getQRCode() {
        return qr;
    }

    public void setQRCode(String qr) {
        this.qr = qr;
    }

}
