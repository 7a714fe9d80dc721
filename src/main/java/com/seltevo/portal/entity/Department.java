/*
 * Carries a department's ID and name across a Parcel. writeToParcel writes the long and then the
 * string, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable department of an office, carried inside Office's parcel.
 */
public class Department implements Parcelable {

    private long deptID = 0;

    private String deptName = "";

    public Department() {

    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping them would mis-read every field
     * after the first.
     */
    public Department(Parcel in) {
        this.deptID = in.readLong();
        this.deptName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.deptID);
        parcel.writeString(this.deptName);
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel parcel) {
            return new Department(parcel);
        }

        @Override
        public Department[] newArray(int i) {
            return new Department[i];
        }
    };

    public long getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }
}
