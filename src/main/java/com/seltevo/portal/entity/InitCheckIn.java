/*
 * Plain holder for a boxed Boolean registration flag and an EmployeeNOCTime; both start null, so
 * unboxing allowRegister unchecked can throw.
 */
package com.seltevo.portal.entity;

public class InitCheckIn {
    private Boolean allowRegister;
    private EmployeeNOCTime noc;


    public Boolean getAllowRegister() {
        return allowRegister;
    }

    public void setAllowRegister(Boolean allowRegister) {
        this.allowRegister = allowRegister;
    }

    public EmployeeNOCTime getNoc() {
        return noc;
    }

    public void setNoc(EmployeeNOCTime noc) {
        this.noc = noc;
    }
}
