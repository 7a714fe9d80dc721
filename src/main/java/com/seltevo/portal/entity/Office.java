/*
 * Holds an office record: name, branch, address, map coordinates, its departments, and four
 * check-in/check-out times split into hour and minute ints. The record travels between Android
 * components as a Parcel. The Parcel constructor and writeToParcel walk the same sequence, which
 * places the department list right after the coordinates rather than at the end as in the field
 * declarations. Accessors only store and return values, and nothing validates hour or minute
 * ranges.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Office implements Parcelable {

    private long officeID = 0;

    private String officeName = "";

    private String branch = "";

    private String address = "";

    /**
     * Coordinates are plain doubles defaulting to 0, so an unset office reads as latitude 0,
     * longitude 0 rather than as missing.
     */
    private double latitude = 0;

    private double longitude = 0;
	
    /**
     * Each AM and PM check-in/check-out time is kept as a separate hour and minute pair, for
     * example 8 and 30 for 8:30; all default to 0.
     */
    private int checkInAmHour = 0;

    private int checkInAmMinute = 0;

    private int checkOutAmHour = 0;

    private int checkOutAmMinute = 0;

    private int checkInPmHour = 0;

    private int checkInPmMinute = 0;

    private int checkOutPmHour = 0;

    private int checkOutPmMinute = 0;

    /**
     * Created eagerly so readTypedList has a list to fill and getListDepartment does not return
     * null on a new office.
     */
    private List<Department> departments = new ArrayList<>();

    public Office(){

    }

    public Office(Parcel in){
        this.officeID = in.readLong();
        this.officeName = in.readString();
        this.branch = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // Departments sit between the coordinates and the times in the parcel. This read must stay
        // in the same slot as writeTypedList in writeToParcel, or every following int is read from
        // the wrong place.
        in.readTypedList(this.departments, Department.CREATOR);
        this.checkInAmHour = in.readInt();
        this.checkInAmMinute = in.readInt();
        this.checkOutAmHour = in.readInt();
        this.checkOutAmMinute = in.readInt();
        this.checkInPmHour = in.readInt();
        this.checkInPmMinute = in.readInt();
        this.checkOutPmHour = in.readInt();
        this.checkOutPmMinute = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.officeID);
        parcel.writeString(this.officeName);
        parcel.writeString(this.branch);
        parcel.writeString(this.address);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        // Writes the department count and each Department before the eight time ints, matching the
        // read sequence in the Parcel constructor.
        parcel.writeTypedList(this.departments);
        parcel.writeInt(this.checkInAmHour);
        parcel.writeInt(this.checkInAmMinute);
        parcel.writeInt(this.checkOutAmHour);
        parcel.writeInt(this.checkOutAmMinute);
        parcel.writeInt(this.checkInPmHour);
        parcel.writeInt(this.checkInPmMinute);
        parcel.writeInt(this.checkOutPmHour);
        parcel.writeInt(this.checkOutPmMinute);
    }

    /**
     * Android finds this field by name when unparcelling; each Office is rebuilt through the
     * Parcel constructor.
     */
    public static final Creator<Office> CREATOR = new Creator<Office>() {
        @Override
        public Office createFromParcel(Parcel parcel) {
            return new Office(parcel);
        }

        @Override
        public Office[] newArray(int i) {
            return new Office[i];
        }
    };

    public long getOfficeID() {
        return officeID;
    }

    public void setOfficeID(long officeID) {
        this.officeID = officeID;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude(){
        return latitude;
    }

    public void setLatitude(double latitude){
    	this.latitude=latitude;
    }


    public double getLongitude(){
        return longitude;
    }

    public void setLongitude(double longitude){
    	this.longitude=longitude;
    }

    /**
     * Returns the stored list itself, so callers that add or remove departments change this office
     * directly.
     */
    public List<Department> getListDepartment(){
        return departments;
    }

    public void setListDepartment(List<Department> departments){
        this.departments = departments;
    }
	public int getCheckInAmHour(){
        return checkInAmHour;
    }

    public void setCheckInAmHour(int checkInAmHour){
    	this.checkInAmHour=checkInAmHour;
    }

    public int getCheckInAmMinute(){
        return checkInAmMinute;
    }

    public void setCheckInAmMinute(int checkInAmMinute){
    	this.checkInAmMinute=checkInAmMinute;
    }

    public int getCheckOutAmHour(){
        return checkOutAmHour;
    }

    public void setCheckOutAmHour(int checkOutAmHour){
    	this.checkOutAmHour=checkOutAmHour;
    }

    public int getCheckOutAmMinute(){
        return checkOutAmMinute;
    }

    public void setCheckOutAmMinute(int checkOutAmMinute){
    	this.checkOutAmMinute=checkOutAmMinute;
    }

    public int getCheckInPmHour(){
        return checkInPmHour;
    }

    public void setCheckInPmHour(int checkInPmHour){
    	this.checkInPmHour=checkInPmHour;
    }

    public int getCheckInPmMinute(){
        return checkInPmMinute;
    }

    public void setCheckInPmMinute(int checkInPmMinute){
    	this.checkInPmMinute=checkInPmMinute;
    }


    public int getCheckOutPmHour(){
        return checkOutPmHour;
    }

    public void setCheckOutPmHour(int checkOutPmHour){
    	this.checkOutPmHour=checkOutPmHour;
    }

    public int getCheckOutPmMinute(){
        return checkOutPmMinute;
    }

    public void setCheckOutPmMinute(int checkOutPmMinute){
    	this.checkOutPmMinute=checkOutPmMinute;
    }
}
