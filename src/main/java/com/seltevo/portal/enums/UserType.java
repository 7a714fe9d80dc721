/*
 * User type codes; a new User starts with STAFF's value, 2, from toInt().
 */
package com.seltevo.portal.enums;

public enum UserType {
    UNKNOWN(0),
    SECURITY(1),
    STAFF(2);

    private int userType;

    UserType(int userType) {
        this.userType = userType;
    }

    public int toInt() {
        return userType;
    }
}
