/*
 * Request body that Gson serializes for saving a symptom declaration; its fields become the JSON
 * keys empId and commentary.
 */
package com.seltevo.portal.data;

public class SymptomRequest {

    public SymptomRequest(long empId, String commentary) {
        this.empId = empId;
        this.commentary = commentary;
    }
    private long empId;
    private String commentary;
}
