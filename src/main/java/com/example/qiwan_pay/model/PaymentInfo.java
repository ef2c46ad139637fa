/*
 * Plain holder for one payment's token, agent id and bill number, each starting null and read or
 * written only through its getter and setter, with no checks on the values.
 */
package com.example.qiwan_pay.model;

/**
 * 汇付宝 order: token, agent and bill number of one payment.
 */
public class PaymentInfo {
    private String tokenID;
    private String agentId;
    private String billNo;

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
