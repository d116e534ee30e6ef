/*
 * Holds six display strings with no parsing or checks: an account number, debit and credit
 * amounts, a reference number, a date and a remark, each with its own getter and setter.
 */
package com.elmevio.websoftexnidhidemo.Model;

/**
 * One row of the ledger report, as the text shown.
 */
public class LReport {

    /**
     * Amounts and dates stay as text exactly as set, so no number or date formatting happens here;
     * any field never set reads back as null.
     */
    private String accno, amountdebit, amountcredit, refno, date, remark;

    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public String getAmountdebit() {
        return amountdebit;
    }

    public void setAmountdebit(String amountdebit) {
        this.amountdebit = amountdebit;
    }

    public String getAmountcredit() {
        return amountcredit;
    }

    public void setAmountcredit(String amountcredit) {
        this.amountcredit = amountcredit;
    }

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
