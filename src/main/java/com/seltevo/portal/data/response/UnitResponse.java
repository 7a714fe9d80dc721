/*
 * Gson target for the startup data from api/v1/public/init: offices, CR types and sub-types,
 * holidays, NOC time slots, a back-date number, a flag for other NOC times and a nested check-in
 * timeout. snake_case keys are mapped through @SerializedName, and the other keys match the field
 * names. The only constructor takes an argument, so Gson allocates instances without running it or
 * the field initializers. As a result, a list missing from the JSON comes back null, not empty.
 */
package com.seltevo.portal.data.response;

import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.Holiday;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.SubCRType;
import com.seltevo.portal.entity.TimeStaffRegister;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UnitResponse {

    /**
     * Filled from back_date; an absent key leaves the int at 0.
     */
    @SerializedName("back_date")
    private int backDate;

    /**
     * A boxed Boolean, so an absent is_show_other leaves it null, and callers must check for null
     * before unboxing it.
     */
    @SerializedName("is_show_other")
    private Boolean isShowOtherNOCTime;

    private List<Office> offices = new ArrayList<>();

    private List<CRType> crTypes = new ArrayList<>();

    private List<SubCRType> subCrTypes = new ArrayList<>();

    private List<Holiday> holidays = new ArrayList<>();

    @SerializedName("noc_times")
    private List<TimeStaffRegister> nocTimes = new ArrayList<>();

    /**
     * Filled from the nested checkin object.
     */
    private CheckInUnit checkin = new CheckInUnit();

    /**
     * Lets code build an instance holding only NOC times; the other lists are then empty, from
     * their initializers.
     */
    public UnitResponse(List<TimeStaffRegister> nocTimes) {
        this.nocTimes = nocTimes;
    }

    public int getBackDate() {
        return backDate;
    }

    /**
     * Accessor names differ from the JSON keys offices and holidays; Gson maps by field name only.
     */
    public List<Office> getListOffice() {
        return offices;
    }

    public void setListOffice(List<Office> listOffice) {
        this.offices = listOffice;
    }

    public List<CRType> getCrTypes() {
        return crTypes;
    }

    public void setCrTypes(List<CRType> crTypes) {
        this.crTypes = crTypes;
    }

    public CheckInUnit getCheckIn() {
        return checkin;
    }

    public void setCheckIn(CheckInUnit checkIn) {
        this.checkin = checkIn;
    }

    public List<SubCRType> getSubCrTypes() {
        return subCrTypes;
    }

    public void setSubCrTypes(List<SubCRType> subCrTypes) {
        this.subCrTypes = subCrTypes;
    }

    public void setListHoliday(List<Holiday> listHoliday) {
        this.holidays = listHoliday;
    }

    public List<Holiday> getListHoliday() {
        return holidays;
    }

    public List<TimeStaffRegister> getNocTimes() {
        return nocTimes;
    }

    public void setNocTimes(List<TimeStaffRegister> nocTimes) {
        this.nocTimes = nocTimes;
    }

    public Boolean getShowOtherNOCTime() {
        return isShowOtherNOCTime;
    }

    public void setShowOtherNOCTime(Boolean showOtherNOCTime) {
        isShowOtherNOCTime = showOtherNOCTime;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing UnitResponse.
     */
    public class CheckInUnit {

        private int timeout = 0;

        /**
         * Returns the value of the timeout key, or 0 when the key is absent.
         */
        public int getTimeoutCheckIn() {
            return timeout;
        }

        public void setTimeoutCheckIn(int timeout) {
            this.timeout = timeout;
        }

    }
}
