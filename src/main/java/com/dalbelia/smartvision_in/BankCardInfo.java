/*
 * Value object for the five fields of a scanned bank card. The constructor sets every field once
 * and there are no setters, so the getters only read. Serializable lets an instance be put into an
 * Intent or Bundle as an extra.
 */
package com.dalbelia.smartvision_in;

import java.io.Serializable;

/**
 * A bank card read by the bank-card scanner, handed back in its result under "bankCardInfo".
 */
public class BankCardInfo implements Serializable {
    private String cardNo;
    private String bankname;
    private String bankcode;
    private String cardname;
    private String cardtype;

    /**
     * Arguments are stored exactly as given, nulls included.
     */
    public BankCardInfo(String cardNo, String bankname, String bankcode, String cardname, String cardtype) {
        this.cardNo = cardNo;
        this.bankname = bankname;
        this.bankcode = bankcode;
        this.cardname = cardname;
        this.cardtype = cardtype;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankname() {
        return bankname;
    }

    public String getBankcode() {
        return bankcode;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardtype() {
        return cardtype;
    }
}
