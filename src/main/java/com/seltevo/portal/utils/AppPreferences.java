/*
 * Wraps one private SharedPreferences file. It holds the session token, device token, language,
 * login flag, the current User, and server reference data such as offices, change-request types,
 * NOC times and holidays. Objects and lists are stored as Gson JSON strings; their getters turn a
 * missing entry into a new User or an empty list, though getWorkingTime can return null. initData
 * fetches the reference data asynchronously and saveBeginData writes it, so reads made before that
 * callback finishes see earlier values or defaults.
 */
package com.seltevo.portal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltevo.portal.data.APIInterface;
import com.seltevo.portal.data.response.UnitResponse;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.Holiday;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.SubCRType;
import com.seltevo.portal.entity.TimeStaffRegister;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.entity.WorkingTime;
import com.seltevo.portal.enums.LanguageCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppPreferences {

    private static final String PREF_NAME = "HRPortalSystem";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY";
    private static final String FIREBASE_DEVICE_TOKEN = "FIREBASE_DEVICE_TOKEN";
    private static final String OFFICE_KEY = "OFFICE_KEY";
    private static final String CR_TYPE_KEY = "CR_TYPE_KEY";
    private static final String HOLIDAYS_KEY = "HOLIDAYS_KEY";

    private static final String TIME_OUT_CHECK_IN_KEY = "TIME_OUT_CHECK_IN_KEY";
    private static final String IS_SELECT_BACK_DATE = "IS_SELECT_BACK_DATE";
    private static final String IS_SHOW_OTHER_NOC_TIME = "IS_SHOW_OTHER_NOC_TIME";
    private static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
    private static final String WORKING_TIME = "WORKING_TIME";
    private static final String USER_KEY = "USER_KEY";
    private static final String HAS_LOGIN_KEY = "HAS_LOGIN_KEY";
    private static final String USER_CONTENT_FILE_KEY = "USER_CONTENT_FILE_KEY";
    private static final String NOC_TIME = "NOC_TIME";

    /**
     * The editor is created once and shared by every save. Each save uses apply, which updates
     * memory at once and writes to disk in the background.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void clear() {
        // Removes every key in the file, including the access token, the login flag and the cached
        // user.
        editor.clear().apply();
    }

    public void saveAccessToken(String token) {
        editor.putString(ACCESS_TOKEN_KEY, token).apply();
    }

    public String getAccessToken() {
        return pref.getString(ACCESS_TOKEN_KEY, "");
    }

    public void saveUser(User user) {
        // Gson writes every non-transient field of User, including the nested Auth, as one JSON
        // string, and each save replaces the whole object.
        String value = new Gson().toJson(user);
        editor.putString(USER_KEY, value);
        editor.apply();
    }

    public void saveWorkingTime(WorkingTime time) {
        String value = new Gson().toJson(time);
        editor.putString(WORKING_TIME, value);
        editor.apply();
    }

    public void setLanguage(@LanguageCode String code) {
        editor.putString(CURRENT_LANGUAGE, code);
        editor.apply();
    }

    public String getLanguage() {
        return pref.getString(CURRENT_LANGUAGE, "");
    }

    public WorkingTime getWorkingTime() {
        String value = pref.getString(WORKING_TIME, "");
        // With nothing saved, the value is an empty string, which Gson turns into null; unlike the
        // other getters, this one can return null.
        return new Gson().fromJson(value, WorkingTime.class);
    }

    public User getUser() {
        String value = pref.getString(USER_KEY, "");
        User user = new Gson().fromJson(value, User.class);
        // Never returns null; a missing user becomes a new User with default fields.
        return user == null ? new User() : user;
    }

    public void saveListOffice(List<Office> listOffice) {
        String value = new Gson().toJson(listOffice);
        editor.putString(OFFICE_KEY, value);
        editor.apply();
    }

    public List<Office> getListOffice() {
        String value = pref.getString(OFFICE_KEY, "");

        // The anonymous TypeToken subclass keeps the element type, so Gson builds Office objects
        // instead of generic maps.
        List<Office> list = new Gson().fromJson(value, new TypeToken<List<Office>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void saveListCRType(List<CRType> listCRType) {
        String value = new Gson().toJson(listCRType);
        editor.putString(CR_TYPE_KEY, value);
        editor.apply();
    }

    public List<CRType> getListCRType() {
        String value = pref.getString(CR_TYPE_KEY, "");

        List<CRType> list = new Gson().fromJson(value, new TypeToken<List<CRType>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }


    public void saveListNOCTime(List<TimeStaffRegister> nocTimes) {
        String value = new Gson().toJson(nocTimes);
        editor.putString(NOC_TIME, value);
        editor.apply();
    }

    public List<TimeStaffRegister> getNOCListTime() {
        String value = pref.getString(NOC_TIME, "");

        List<TimeStaffRegister> list = new Gson().fromJson(value, new TypeToken<List<TimeStaffRegister>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }


    /**
     * Scans the cached CR types and copies the sub-types of the first one whose id matches. An
     * unknown id or an empty cache gives an empty list. The cache is re-read from JSON on each
     * call, so changing the returned list does not affect what is stored.
     */
    public List<SubCRType> getListSubCRTypeByCRTypeID(long crTypeID) {
        List<SubCRType> list = new ArrayList<>();
        for (CRType crType : getListCRType()) {
            if (crType.getCrTypeID() == crTypeID) {
                list.addAll(crType.getListSubCRType());
                break;
            }
        }
        return list;
    }

    public void saveListHoliday(List<Holiday> list) {
        String value = new Gson().toJson(list);
        editor.putString(HOLIDAYS_KEY, value);
        editor.apply();
    }

    public List<Holiday> getListHoliday() {
        String value = pref.getString(HOLIDAYS_KEY, "");
        List<Holiday> list = new Gson().fromJson(value, new TypeToken<List<Holiday>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void saveUserContentFile(String value) {
        editor.putString(USER_CONTENT_FILE_KEY, value).apply();
    }

    public String getUserContentFile() {
        return pref.getString(USER_CONTENT_FILE_KEY, "");
    }

    public void saveHasLogin(boolean hasLogin) {
        editor.putBoolean(HAS_LOGIN_KEY, hasLogin).apply();
    }

    public boolean hasLogin() {
        return pref.getBoolean(HAS_LOGIN_KEY, false);
    }

    public void saveTimeoutCheckIn(int timeout) {
        editor.putInt(TIME_OUT_CHECK_IN_KEY, timeout).apply();
    }

    public void saveSelectBackDate(int canSelect) {
        // Only 1 stores true; any other value, such as 0 or 2, stores false.
        editor.putBoolean(IS_SELECT_BACK_DATE, canSelect == 1).apply();
    }

    public boolean isSelectBackDate() {
        // Defaults to true until saveBeginData has stored a value.
        return pref.getBoolean(IS_SELECT_BACK_DATE, true);
    }

    /**
     * Private, because only saveBeginData sets this flag.
     */
    private void saveShowOtherNOCTime(boolean isShowOtherNOCTime) {
        editor.putBoolean(IS_SHOW_OTHER_NOC_TIME, isShowOtherNOCTime).apply();
    }

    public boolean isShowOtherNOCTime() {
        return pref.getBoolean(IS_SHOW_OTHER_NOC_TIME, true);
    }

    public void saveDeviceToken(String value) {
        editor.putString(FIREBASE_DEVICE_TOKEN, value).apply();
    }

    public String getDeviceToken() {
        return pref.getString(FIREBASE_DEVICE_TOKEN, "");
    }

    public int getTimeoutCheckIn() {
        // Defaults to 30 when the server has not sent a check-in unit.
        return pref.getInt(TIME_OUT_CHECK_IN_KEY, 30);
    }

    public void initData(APIInterface apiService) {
        if (apiService == null) return;

        // Runs in the background through Retrofit. Only an HTTP 200 with a body is stored; errors
        // are printed without a retry, and earlier cached values stay in place.
        Call<UnitResponse> call = apiService.init();
        call.enqueue(new Callback<UnitResponse>() {
            @Override
            public void onResponse(Call<UnitResponse> call, Response<UnitResponse> response) {
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) return;
                    saveBeginData(response);
                } else {
                    System.out.print("Init error");
                }
            }

            @Override
            public void onFailure(Call<UnitResponse> call, Throwable t) {
                System.out.print("Init error: " + t.getMessage());
            }
        });
    }

    /**
     * Expects a response with a non-null body, which initData checks first. Null or empty office,
     * CR type and NOC time lists leave those cached lists as they were. A holiday list is stored
     * whenever it is present, so an empty one clears the cached holidays. The back-date and
     * show-other-NOC-time flags are written on every call, with a missing show flag counting as
     * false.
     */
    public void saveBeginData(Response<UnitResponse> response) {
        List<Office> listOffice = response.body().getListOffice();
        List<CRType> listCRType = response.body().getCrTypes();
        List<Holiday> listHoliday = response.body().getListHoliday();

        List<TimeStaffRegister> listNocTime = response.body().getNocTimes();

        UnitResponse.CheckInUnit checkInUnit = response.body().getCheckIn();
        int canSelectBetweenDate = response.body().getBackDate();
        Boolean showOtherNOCTime = response.body().getShowOtherNOCTime();

        if (listOffice != null && listOffice.size() > 0) {
            saveListOffice(listOffice);
        }
        if (listCRType != null && listCRType.size() > 0) {
            saveListCRType(listCRType);
        }
        if (listNocTime != null && listNocTime.size() > 0) {
            saveListNOCTime(listNocTime);
        }
        if (checkInUnit != null) {
            saveTimeoutCheckIn(checkInUnit.getTimeoutCheckIn());
        }
        saveSelectBackDate(canSelectBetweenDate);

        if (showOtherNOCTime == null) {
            saveShowOtherNOCTime(false);
        } else {
            saveShowOtherNOCTime(showOtherNOCTime);
        }

        if (listHoliday != null) {
            saveListHoliday(listHoliday);
        }
    }
}
