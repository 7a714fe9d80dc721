/*
 * Carries one authorization record (IDs, a from/to time window and a status) between Android
 * components. It writes its six fields to a Parcel and rebuilds them in the same order through
 * CREATOR. Setters and getters simply store and return values, and every field starts at zero.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Auth implements Parcelable {
    public static final int IS_AUTH_STAFF = 1;

    /**
     * From here on every field is a primitive defaulting to zero, so a default-constructed Auth
     * reads as all zeros rather than null.
     */
    private long authorizationID = 0;

    private long staffID = 0;

    private long employeeID = 0;

    /**
     * From and to times are raw longs; no unit or ordering between them is checked here.
     */
    private long fromDateTime = 0;

    private long toDateTime = 0;

    private int status = 0;

    public Auth(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five longs, then one int;
     * reordering either side shifts every later value.
     */
    public Auth(Parcel in){
        this.authorizationID = in.readLong();
        this.staffID = in.readLong();
        this.employeeID = in.readLong();
        this.fromDateTime = in.readLong();
        this.toDateTime = in.readLong();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(authorizationID);
        parcel.writeLong(staffID);
        parcel.writeLong(employeeID);
        parcel.writeLong(fromDateTime);
        parcel.writeLong(toDateTime);
        parcel.writeInt(status);
    }

    /**
     * Android looks up this static field by name to unparcel Auth objects; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<Auth> CREATOR = new Creator<Auth>() {
        @Override
        public Auth createFromParcel(Parcel parcel) {
            return new Auth(parcel);
        }

        @Override
        public Auth[] newArray(int i) {
            return new Auth[i];
        }
    };
    
    public long getAuthorizationID() {
        return authorizationID;
    }

    public void setAuthorizationID(long authorizationID) {
        this.authorizationID = authorizationID;
    }

    public long getStaffID() {
        return staffID;
    }

    public void setStaffID(long staffID) {
        this.staffID = staffID;
    }

    public long getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(long employeeID) {
        this.employeeID = employeeID;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
