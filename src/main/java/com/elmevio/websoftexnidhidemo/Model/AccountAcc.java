/*
 * A mutable holder of six text values with the same constructor, setter and getter pattern as
 * AReport. Accessor names mix cases, such as getdateval and getremark beside getSType and
 * getAmount, so callers must use these exact spellings.
 */
package com.elmevio.websoftexnidhidemo.Model;

public class AccountAcc {
    private String dateval, SType, remark, Amount, PERPHO, EMAIL;

    public AccountAcc() {
    }

    /**
     * Arguments are stored in parameter order, and since all six are String, a misordered call
     * still compiles.
     */
    public AccountAcc(String dateval, String SType, String remark, String Amount, String PERPHO, String EMAIL) {
        this.dateval = dateval;
        this.SType = SType;
        this.remark = remark;
        this.Amount = Amount;
        this.PERPHO = PERPHO;
        this.EMAIL = EMAIL;
    }

    public String getdateval() {
        return dateval;
    }

    public void setdateval(String dateval) {
        this.dateval = dateval;
    }

    public String getSType() {
        return SType;
    }

    public void setSType(String SType) {
        this.SType = SType;
    }

    public String getremark() {
        return remark;
    }

    public void setremark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getPERPHO() {
        return PERPHO;
    }

    /**
     * The lowercase parameter is stored in the uppercase field; setEMAIL below works the same way.
     */
    public void setPERPHO(String perpho) {
        this.PERPHO = perpho;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String email) {
        this.EMAIL = email;
    }
}
