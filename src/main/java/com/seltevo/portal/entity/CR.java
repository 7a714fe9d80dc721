/*
 * Holds one request record: type and sub-type IDs, requested and actual time windows, requester,
 * office, status, text reasons, an attached certificate and the employee as a nested User. The
 * record moves across Android components as a Parcel. The Parcel constructor and writeToParcel
 * must walk the fields in the same order, which is not the declaration order, since employee comes
 * before subCRTypeID and certificate. Only getCertificate transforms data; every other accessor
 * stores or returns the field as is.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltevo.portal.utils.Utils;

public class CR implements Parcelable {

    private long crID = 0;

    private long crTypeID = 0;

    private long fromDateTime = 0;

    private long toDateTime = 0;

    private long requester = 0;

    private long officeID = 0;

    private long actualFromDateTime = 0;

    private long actualToDateTime = 0;

    private long createDateTime = 0;

    private int status = 0;

    /**
     * Text fields start as empty strings; the Parcel constructor may still set them to null if
     * null was written.
     */
    private String reason = "";

    private String rejectReason = "";


    private String certificate = "";


    private long subCRTypeID = 0;

    /**
     * Starts as an empty User so callers get an object, not null, unless setEmployee replaces it.
     */
    private User employee = new User();

    public CR() {

    }

    public CR(Parcel in){
        this.crID = in.readLong();
        this.crTypeID = in.readLong();
        this.fromDateTime = in.readLong();
        this.toDateTime = in.readLong();
        this.requester = in.readLong();
        this.officeID = in.readLong();
        this.actualFromDateTime = in.readLong();
        this.actualToDateTime = in.readLong();
        this.createDateTime = in.readLong();
        this.status = in.readInt();
        this.reason = in.readString();
        this.rejectReason = in.readString();
        // Needs User's class loader so the nested Parcelable can be recreated; the value is
        // whatever writeParcelable stored, including null.
        this.employee = in.readParcelable(User.class.getClassLoader());
        this.subCRTypeID = in.readLong();
        this.certificate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order mirrors the Parcel constructor: nine longs, the int status, two strings, the
        // User, one long, then the certificate string.
        parcel.writeLong(this.crID);
        parcel.writeLong(this.crTypeID);
        parcel.writeLong(this.fromDateTime);
        parcel.writeLong(this.toDateTime);
        parcel.writeLong(this.requester);
        parcel.writeLong(this.officeID);
        parcel.writeLong(this.actualFromDateTime);
        parcel.writeLong(this.actualToDateTime);
        parcel.writeLong(this.createDateTime);
        parcel.writeInt(this.status);
        parcel.writeString(this.reason);
        parcel.writeString(this.rejectReason);
        // Flags are forwarded so the nested User is written under the same parcel conditions as
        // this request.
        parcel.writeParcelable(this.employee, i);
        parcel.writeLong(subCRTypeID);
        parcel.writeString(certificate);
    }

    /**
     * createFromParcel builds each request through the Parcel constructor, so it inherits that
     * constructor's read order.
     */
    public static final Creator<CR> CREATOR = new Creator<CR>() {
        @Override
        public CR createFromParcel(Parcel parcel) {
            return new CR(parcel);
        }

        @Override
        public CR[] newArray(int i) {
            return new CR[i];
        }
    };

    public long getCrID() {
        return crID;
    }

    public void setCrID(long crID) {
        this.crID = crID;
    }

    public long getCrTypeID() {
        return crTypeID;
    }

    public void setCrTypeID(long crTypeID) {
        this.crTypeID = crTypeID;
    }

    public long getFromDateTime() {
        return fromDateTime;
    }

    public void setFromDateTime(long fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public long getToDateTime() {
        return toDateTime;
    }

    public void setToDateTime(long toDateTime) {
        this.toDateTime = toDateTime;
    }

    public long getRequester() {
        return requester;
    }

    public void setRequester(long requester) {
        this.requester = requester;
    }

    public long getOfficeID() {
        return officeID;
    }

    public void setOfficeID(long officeID) {
        this.officeID = officeID;
    }

    public long getActualFromDateTime() {
        return actualFromDateTime;
    }

    public void setActualFromDateTime(long actualFromDateTime) {
        this.actualFromDateTime = actualFromDateTime;
    }

    public long getActualToDateTime() {
        return actualToDateTime;
    }

    public void setActualToDateTime(long actualToDateTime) {
        this.actualToDateTime = actualToDateTime;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public User getEmployee() {
        return employee;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    public long getSubCRTypeID() {
        return subCRTypeID;
    }

    public void setSubCRTypeID(long subCRTypeID) {
        this.subCRTypeID = subCRTypeID;
    }

    public String getCertificate() {
        // Empty values are returned unchanged. Otherwise any value containing "http" anywhere
        // counts as a full URL and is returned as stored, and anything else gets the fixed server
        // prefix, so "cert/a.png" becomes that prefix followed by "cert/a.png". This getter never
        // modifies the stored field.
        if (Utils.isEmpty(certificate)) return certificate;
        // Relative paths are resolved against the certificate server
        return certificate.contains("http") ? certificate : "http://203.0.113.1/" + certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
