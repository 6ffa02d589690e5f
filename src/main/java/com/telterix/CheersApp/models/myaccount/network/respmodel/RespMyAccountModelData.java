/*
 * Account summary payload holding status flags, the balance, two profit figures, a recommender
 * flag and the list of account records. All numbers and flags are strings. accountLists has the
 * same element type that AccountListAdapter renders row by row.
 */
package com.telterix.CheersApp.models.myaccount.network.respmodel;

import java.util.List;

/**
 * 获取我的账户数据
 */
public class RespMyAccountModelData {
    private String accountStatus;
    /**
     * Balance and profit values arrive as text, so parse them before any arithmetic.
     */
    private String balance;
    private String customerProfit;
    private String depositStatus;
    private String promotionProfit;
    private String recommenderFlag;

    /**
     * The setter stores the list reference and the getter returns it, so changes made through
     * either are visible in this object.
     */
    private List<RespAccountModel> accountLists;

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCustomerProfit() {
        return customerProfit;
    }

    public void setCustomerProfit(String customerProfit) {
        this.customerProfit = customerProfit;
    }

    public String getDepositStatus() {
        return depositStatus;
    }

    public void setDepositStatus(String depositStatus) {
        this.depositStatus = depositStatus;
    }

    public String getPromotionProfit() {
        return promotionProfit;
    }

    public void setPromotionProfit(String promotionProfit) {
        this.promotionProfit = promotionProfit;
    }

    public String getRecommenderFlag() {
        return recommenderFlag;
    }

    public void setRecommenderFlag(String recommenderFlag) {
        this.recommenderFlag = recommenderFlag;
    }

    public List<RespAccountModel> getAccountLists() {
        return accountLists;
    }

    public void setAccountLists(List<RespAccountModel> accountLists) {
        this.accountLists = accountLists;
    }
}
