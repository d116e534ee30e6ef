package com.elmevio.websoftexnidhidemo.Model;

/**
 * One account row of the Account screen's lists, as text: the number, the holder's name and the deposit type.
 */
public class AccountM {

    private String accno, name, acctype;

    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAcctype() {
        return acctype;
    }

    public void setAcctype(String acctype) {
        this.acctype = acctype;
    }
}
