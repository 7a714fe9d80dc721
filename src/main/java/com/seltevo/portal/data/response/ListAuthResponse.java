/*
 * Gson target for one page of employees, filled from the content key. The list starts empty, so
 * getListStaff is non-null when that key is absent.
 */
package com.seltevo.portal.data.response;

import com.seltevo.portal.entity.User;

import java.util.ArrayList;
import java.util.List;

public class ListAuthResponse {

    private List<User> content = new ArrayList<>();

    public List<User> getListStaff() {
        return content;
    }

    public void setListStaff(List<User> listStaff) {
        this.content = listStaff;
    }
}
