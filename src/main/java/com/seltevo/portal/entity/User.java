/*
 * A Parcelable, Gson-serializable employee record with identity, contact, department, office, role
 * and permission data, plus a nested Auth object. Android rebuilds it from a Parcel through
 * CREATOR. CREATOR calls the Parcel constructor, which reads fields in the same sequence
 * writeToParcel writes them. AppPreferences stores the whole object as JSON under its own key.
 * Most accessors simply read or set a field; only getAvatar and getEmployeeType derive their
 * results.
 */
package com.seltevo.portal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltevo.portal.enums.UserType;
import com.seltevo.portal.utils.Utils;

public class User implements Parcelable {

    public static final String SECURITY_KEY = "123456789";

    /**
     * Defaults give a new User empty strings and zero ids instead of nulls. Gson builds a User
     * through the no-argument constructor, so keys missing from stored JSON keep these defaults.
     * Gson also matches JSON keys to these field names, so renaming a field leaves previously
     * saved users without that value.
     */
    private long employeeID = 0;
    private String dni = "";
    private String employeeName = "";
    private String avatar = "";
    private String contactNumber = "";
    private String email = "";
    private String birthDay = "";
    private String address = "";
    private String country = "";
    private long deptID = 0;
    private String deptName = "";
    private long officeID = 0;
    private String officeName = "";
    /**
     * Holds the UserType code, so a new User counts as STAFF (2) until set otherwise.
     */
    private int userType = UserType.STAFF.toInt();
    private String rawPassword = "";
    /**
     * roleId and roleName have no initializer, so they start as 0 and null, unlike the text fields
     * above.
     */
    private long roleId;
    private String roleName;
    private long securityID = 0;
    /**
     * Boxed so that "not set" can be held as null; getEmployeeType reports that case as 0.
     */
    private Integer employeeType;
    private int status = 0;
    private int byPass = 0;
    private boolean chief = false;
    private boolean authorized = false;
    /**
     * Starts as an empty Auth, but the Parcel constructor and setAuthorization replace it with
     * whatever they are given.
     */
    private Auth authorization = new Auth();

    public User() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Note that deptName comes before deptID,
     * unlike the field order. employeeType travels last, as a value, so a null one stays null.
     */
    public User(Parcel in) {
        employeeID = in.readLong();
        dni = in.readString();
        employeeName = in.readString();
        avatar = in.readString();
        contactNumber = in.readString();
        email = in.readString();
        birthDay = in.readString();
        address = in.readString();
        country = in.readString();
        deptName = in.readString();
        deptID = in.readLong();
        userType = in.readInt();
        rawPassword = in.readString();
        officeName = in.readString();
        officeID = in.readLong();
        roleId = in.readLong();
        roleName = in.readString();
        status = in.readInt();
        securityID = in.readLong();
        chief = in.readByte() != 0x00;
        authorized = in.readByte() != 0x00;
        authorization = in.readParcelable(Auth.class.getClassLoader());
        byPass = in.readInt();
        employeeType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Must write the same values in the same sequence the Parcel constructor reads them. A field
     * added, removed or moved on only one side shifts every later read. Each boolean goes out as
     * one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(employeeID);
        dest.writeString(dni);
        dest.writeString(employeeName);
        dest.writeString(avatar);
        dest.writeString(contactNumber);
        dest.writeString(email);
        dest.writeString(birthDay);
        dest.writeString(address);
        dest.writeString(country);
        dest.writeString(deptName);
        dest.writeLong(deptID);
        dest.writeInt(userType);
        dest.writeString(rawPassword);
        dest.writeString(officeName);
        dest.writeLong(officeID);
        dest.writeLong(roleId);
        dest.writeString(roleName);
        dest.writeInt(status);
        dest.writeLong(securityID);
        dest.writeByte((byte) (chief ? 0x01 : 0x00));
        dest.writeByte((byte) (authorized ? 0x01 : 0x00));
        dest.writeParcelable(authorization, flags);
        dest.writeInt(byPass);
        dest.writeValue(employeeType);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when rebuilding a User from a Parcel,
     * so it must keep that name and stay public.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public long getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(long employeeID) {
        this.employeeID = employeeID;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public long getDeptID() {
        return deptID;
    }

    public void setDeptID(long deptID) {
        this.deptID = deptID;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getAvatar() {
        if (!Utils.isEmpty(avatar) && !avatar.contains("http")) {
            return "http://203.0.113.10/" + avatar;
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return contactNumber;
    }

    public void setPhone(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPassword() {
        return rawPassword;
    }

    public void setPassword(String rawPassword) {
        this.rawPassword = rawPassword;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSecurityID() {
        return securityID;
    }

    public void setSecurityID(long securityID) {
        this.securityID = securityID;
    }

    public boolean isChief() {
        return chief;
    }

    public void setChief(boolean chief) {
        this.chief = chief;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public Auth getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Auth authorization) {
        this.authorization = authorization;
    }

    public int getByPass() {
        return byPass;
    }

    public void setByPass(int byPass) {
        this.byPass = byPass;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getEmployeeType() {
        // A stored null reads as 0, so callers cannot tell an unset type from an explicit 0.
        return employeeType == null ? 0 : employeeType;
    }

    public void setEmployeeType(Integer employeeType) {
        this.employeeType = employeeType;
    }
}
