/*
 * Doctor record with public string fields that default to empty, an int registration status that
 * defaults to 0, and the SEX_MALE and SEX_FEMALE codes.
 */
package com.rendaro.hospitalandroid.data;

public class Doctor {
    public static final String SEX_MALE = "1";
    public static final String SEX_FEMALE = "2";

    public String doctorId = "";
    public String doctorName = "";
    public String doctorKey = "";
    public String sectionId = "";
    public String sectionName = "";
    public String levelCn = "";
    public String level = "";
    private String workTimeCn = "";
    public String workTime = "";
    public String image = "";
    public String fee = "";
    public int docTorRegStatus = 0;
    public String docTorRegStatusCn = "";
    public String goodAspects = "";
    public String introduction = "";
    public String sex = "";

    /**
     * Adds a space after each 、 separator on every read, so "Mon、Tue" comes back as "Mon、 Tue". It
     * throws NullPointerException if setWorkTimeCn was given null.
     */
    public String getWorkTimeCn() {
        return workTimeCn.replace("、", "、 ");
    }

    public void setWorkTimeCn(String workTimeCn) {
        this.workTimeCn = workTimeCn;
    }

}
