/*
 * Bundles a login result behind getters: the token defaults to an empty string, while the
 * employee, security and workingTime objects stay null unless set.
 */
package com.seltevo.portal.data.response;

import com.seltevo.portal.entity.User;
import com.seltevo.portal.entity.WorkingTime;

public class LoginResponse {

    private String token = "";

    private User employee;

    private WorkingTime workingTime;

    private User security;

    public String getToken() {
        return token;
    }

    public User getEmployee() {
        return employee;
    }

    public WorkingTime getWorkingTime() {
        return workingTime;
    }

    public User getSecurity() {
        return security;
    }
}
