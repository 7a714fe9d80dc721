/*
 * Gson target for the QR check-in result, holding the checked-in CR and the employee returned with
 * it. Either one stays null if the server omits its key.
 */
package com.seltevo.portal.data.response;

import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.User;

public class CheckInResponse {

    private CR cr;
    private User employee;

    public CR getCr() {
        return cr;
    }

    public void setCr(CR cr) {
        this.cr = cr;
    }

    public User getEmployee() {
        return employee;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }
}
