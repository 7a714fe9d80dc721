/*
 * Describes a sub-type of a request type: its own ID, the crTypeID of its parent type, a code, a
 * name and a status. It parcels these five fields in declaration order. CRType parcels lists of it
 * through CREATOR and looks entries up by subCRTypeID.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCRType implements Parcelable {
    public static final long SICK_LEAVE_ID = 2;

    public static final String SICK_LEAVE_CODE = "SICK_LEAVE";
    public static final String WORK_HOLIDAYS_CODE = "WORK_HOLIDAYS";
    public static final String WORK_WEEKENDS_CODE = "WORK_WEEKENDS";
    private long subCRTypeID = 0;

    /**
     * Holds the parent type's ID; nothing in this class checks it against an actual CRType.
     */
    private long crTypeID = 0;

    private String code = "";

    private String name = "";

    private int status = 0;

    public SubCRType(){

    }

    /**
     * Read order matches writeToParcel: two longs, two strings, one int; the strings may come back
     * null if null was written.
     */
    public SubCRType(Parcel in){
        this.subCRTypeID = in.readLong();
        this.crTypeID = in.readLong();
        this.code = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.subCRTypeID);
        parcel.writeLong(this.crTypeID);
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeInt(this.status);
    }

    /**
     * The CRType Parcel constructor passes this to readTypedList to rebuild each list element, so
     * it must stay a public static field named CREATOR.
     */
    public static final Creator<SubCRType> CREATOR = new Creator<SubCRType>() {
        @Override
        public SubCRType createFromParcel(Parcel parcel) {
            return new SubCRType(parcel);
        }

        @Override
        public SubCRType[] newArray(int i) {
            return new SubCRType[i];
        }
    };

    public long getSubCRTypeID() {
        return subCRTypeID;
    }

    public void setSubCRTypeID(long subCRTypeID) {
        this.subCRTypeID = subCRTypeID;
    }

    public long getCrTypeID() {
        return crTypeID;
    }

    public void setCrTypeID(long crTypeID) {
        this.crTypeID = crTypeID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
