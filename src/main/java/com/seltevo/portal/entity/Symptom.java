/*
 * Holds one symptom question as loaded with Gson, plus the user's answer and any free-text extra
 * symptom. The five annotated fields map to JSON keys of the same names. Answer and otherSymptom
 * carry no @Expose, so a Gson built to require @Expose leaves them out.
 */
package com.seltevo.portal.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Symptom {
    /**
     * Values meant for answer; NA marks a question not answered yet.
     */
    public static final int YES = 1;
    public static final int NO = 0;
    public static final int NA = -1;

    /**
     * Boxed types stay null when the JSON lacks the key, so callers must check before unboxing.
     */
    @Expose
    @SerializedName(value = "idSymptom")
    private Integer idSymptom;
    @Expose
    @SerializedName(value = "contentSymptom")
    private String contentSymptom;
    @Expose
    @SerializedName(value = "typeSymptom")
    private String typeSymptom;
    @Expose
    @SerializedName(value = "status")
    private Integer status;
    @Expose
    @SerializedName(value = "codeSymptom")
    private String codeSymptom;
    /**
     * Starts at NA (-1), and the setter does not limit it to YES, NO or NA.
     */
    private int answer = NA;
    private String otherSymptom = "";

    public Integer getIdSymptom() {
        return idSymptom;
    }

    public void setIdSymptom(Integer idSymptom) {
        this.idSymptom = idSymptom;
    }

    public String getContentSymptom() {
        return contentSymptom;
    }

    public void setContentSymptom(String contentSymptom) {
        this.contentSymptom = contentSymptom;
    }

    public String getTypeSymptom() {
        return typeSymptom;
    }

    public void setTypeSymptom(String typeSymptom) {
        this.typeSymptom = typeSymptom;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCodeSymptom() {
        return codeSymptom;
    }

    public void setCodeSymptom(String codeSymptom) {
        this.codeSymptom = codeSymptom;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getOtherSymptom() {
        return otherSymptom;
    }

    public void setOtherSymptom(String otherSymptom) {
        this.otherSymptom = otherSymptom;
    }
}
