/*
 * Shared constants: extra and action key strings, HTTP and server error codes, and default morning
 * and afternoon check-in and check-out times.
 */
package com.seltevo.portal.utils;

public class Constants {
    public static final int TURN_OFF_SCAN_TIME = 60;

    /**
     * Same text as AppPreferences' USER_KEY, but a separate constant, so changing one does not
     * change the other.
     */
    public static final String USER_KEY = "USER_KEY";
    public static final String AUTH_KEY = "AUTH_KEY";
    public static final String IS_EDIT_KEY = "IS_EDIT_KEY";
    public static final String CR_KEY = "CR_KEY";
    public static final String IS_FORGOT_PASSWORD = "IS_FORGOT_PASSWORD";
    public static final String SYMPTOM_DECLARATION = "SymptomDeclaration:";

    // response
    public class Response {
        /**
         * AppPreferences.initData compares the HTTP status against this value, so any other code,
         * including other 2xx codes, counts as an error.
         */
        public static final int SUCCESS_CODE = 200;
        public static final String TOKEN_INVALID_CODE = "TOKEN_INVALID";
        public static final String CANNOT_FIND_TOKEN = "CAN_NOT_FIND_TOKEN";
        public static final String CANNOT_FIND_CR = "CAN_NOT_FIND_CR";
    }

    // action
    public class Action {
        public static final String CREATE_CR_ACTION = "CREATE_CR_ACTION";
        public static final String EDIT_CR_ACTION = "EDIT_CR_ACTION";
        public static final String DELETE_CR_ACTION = "DELETE_CR_ACTION";
        public static final String REJECT_CR_ACTION = "REJECT_CR_ACTION";
        public static final String ACTION_CHANGE_LANGUAGE = "ACTION_CHANGE_LANGUAGE";
        public static final String EDIT_PROFILE_ACTION = "EDIT_PROFILE_ACTION";
        public static final String EDIT_AUTH_ACTION = "EDIT_AUTH_ACTION";
    }

    // date time
    public static final String CHECK_IN_AM_TIME_DEFAULT = "08:30";
    /**
     * These times, like the check-in time above, use HH:mm, the pattern of DateUtils.TIME_FORMAT,
     * so they can be parsed with it.
     */
    public static final String CHECK_OUT_AM_TIME_DEFAULT = "12:45";
    public static final String CHECK_IN_PM_TIME_DEFAULT = "14:00";
    public static final String CHECK_OUT_PM_TIME_DEFAULT = "18:30";
}
