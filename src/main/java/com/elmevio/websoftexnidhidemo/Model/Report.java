/*
 * Holds one report row as six strings, each set separately with no checks; name, amount, account
 * number and date have getters, while receipt and total balance have only setters.
 */
package com.elmevio.websoftexnidhidemo.Model;

/**
 * One row of the business or collection report, as the text shown.
 */
public class Report {

    /**
     * Values stay as text exactly as set; a field never set is null.
     */
    private String name, amount, accno, date, receipt, totalBalance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }
}
