/*
 * Describes a request type (ID, code, name, status) with its list of SubCRType entries, and lets
 * callers look up a sub-type by ID. It parcels all of this in declaration order. The sub-type list
 * is written with writeTypedList and read back into the list the field initializer created.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CRType implements Parcelable {
    public static final long LEAVE_OF_ABSENCE_ID = 7;
    public static final long SYMPTOM_DECLARATION = 9;

    public static final long DAY_OFF_ID = 8;
    public static final String DAY_OFF_CODE = "DAY_OFF";// Nghỉ trong chế độ
    public static final String LEAVE_OF_ABSENCE_CODE = "LEAVE_OF_ABSENCE";// Nghỉ luôn
    public static final String LATE_COME_CODE = "LATE_COME";
    public static final String EARLY_LEAVE_CODE = "EARLY_LEAVE";
    public static final String CHECK_IN_CODE = "CHECK_IN";
    public static final String CHECK_OUT_CODE = "CHECK_OUT";
    public static final String BREAK_TIME_CODE = "BREAK_TIME";
    public static final String GO_OUT_DAILY_CODE = "GO_OUT_2";
    public static final String WORKING_OUT_SITE_CODE = "WORKING_OUT_SITE";
    private long crTypeID = 0;

    private String code = "";

    private String name = "";

    private int status = 0;

    /**
     * Created eagerly so readTypedList in the Parcel constructor has a list to fill, and so
     * getSubCRTypeByID can loop over it on a new instance.
     */
    private List<SubCRType> subCRTypes = new ArrayList<>();

    public CRType(){

    }

    public CRType(Parcel in){
        this.crTypeID = in.readLong();
        this.code = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        // Field initializers run before this body, so this fills the empty list made above;
        // SubCRType.CREATOR rebuilds each element.
        in.readTypedList(this.subCRTypes, SubCRType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.crTypeID);
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeInt(this.status);
        parcel.writeTypedList(this.subCRTypes);
    }

    public static final Creator<CRType> CREATOR = new Creator<CRType>() {
        @Override
        public CRType createFromParcel(Parcel parcel) {
            return new CRType(parcel);
        }

        @Override
        public CRType[] newArray(int i) {
            return new CRType[i];
        }
    };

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

    /**
     * Returns the stored list itself, not a copy, so changes by callers show up in this type and
     * in later parcels.
     */
    public List<SubCRType> getListSubCRType() {
        return subCRTypes;
    }

    public void setListSubCRType(List<SubCRType> subCRTypes) {
        this.subCRTypes = subCRTypes;
    }

    /**
     * Linear scan returning the first sub-type whose ID matches, or null when none does, for
     * example when the list is empty; callers must check for null.
     */
    public SubCRType getSubCRTypeByID(long subCRTypeID) {
        for (SubCRType c:
             subCRTypes) {
            if (c.getSubCRTypeID() == subCRTypeID) return c;
        }
        return null;
    }


}
