/*
 * Maps each of the two constants to an int code stored in type.
 */
package com.seltevo.portal.entity;

public enum EmployeeType {
    NOC(1), NOT_TIME_WORKING(2);
    public int type;

    EmployeeType(int i) {
        this.type = i;
    }
}
