/*
 * Serializable record of one clinic card, holding patient identity, contact, hospital and
 * relationship fields, plus a bid number and a list of bid cards. String fields start as empty
 * strings, but bidCardList starts null. The Cn methods hand label lookup to DataHelper.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.helper.DataHelper;

import java.io.Serializable;
import java.util.List;

public class ClinicCard implements Serializable {
    public static final String DEFAULT_RELATIONSHIP = "5";

    public String id = "";
    public String userId = "";
    public String hospitalId = "";
    public String hospitalName = "";
    public String name = "";
    public String idCardNum = "";
    public String mobile = "";
    public String clinicCardNum = "";
    public String relationship = "";
    public String syncStatus = "";
    public String bidTime = "";
    private String bidNum = "";
    private List<ClinicCardBidCard> bidCardList;

    public List<ClinicCardBidCard> getBidCardList() {
        return bidCardList;
    }

    public void setBidCardList(List<ClinicCardBidCard> bidCardList) {
        this.bidCardList = bidCardList;
    }

    public String getBidNum() {
        return bidNum;
    }

    public void setBidNum(String bidNum) {
        this.bidNum = bidNum;
    }

    public String sex = "";

    /**
     * Because this method is static, it does not read this card's relationship field. The caller
     * passes the key, for example card.relationship or DEFAULT_RELATIONSHIP.
     */
    public static String getRelationshipCn(String key) {
        return DataHelper.getRelationshipCn(key);
    }

    public String getSexCn() {
        return DataHelper.getSexCn(sex);
    }
}
