/*
 * Gson target for one page of CRs, filled from the content key. The list starts empty, so
 * getListCR is non-null when that key is absent.
 */
package com.seltevo.portal.data.response;

import com.seltevo.portal.entity.CR;

import java.util.ArrayList;
import java.util.List;

public class ListCRResponse {

    private List<CR> content = new ArrayList<>();

    public List<CR> getListCR() {
        return content;
    }

    public void setListCR(List<CR> listCR) {
        this.content = listCR;
    }

}
