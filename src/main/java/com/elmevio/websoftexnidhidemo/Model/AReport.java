/*
 * A mutable holder of seven text values, filled either all at once through the seven-argument
 * constructor or one at a time through setters after the no-argument constructor, and read back
 * through the matching getters. Nothing is validated or converted, so each getter returns exactly
 * what was last stored, null included.
 */
package com.elmevio.websoftexnidhidemo.Model;

public class AReport {

        /**
         * Dates and amounts are kept as String with no parsing, so callers have to convert them
         * before comparing or adding them.
         */
        private String accno, memono, name, accopeningdate, instamt, totpaidamt,planname;




        /**
         * Leaves every field null until its setter is called.
         */
        public AReport() {
        }

        /**
         * All seven parameters are String, so passing two arguments in swapped order still
         * compiles and silently stores the values in the wrong fields.
         */
        public AReport(String accno, String memono, String name, String accopeningdate,
                       String instamt, String totpaidamt,String planname) {
            this.accno = accno;

            this.memono = memono;
            this.name = name;
            this.accopeningdate = accopeningdate;
            this.instamt = instamt;
            this.totpaidamt = totpaidamt;
            this.planname = planname;

        }

        public String getAccno() {
            return accno;
        }

        public void setAccno(String accno) {
            this.accno = accno;
        }

        public String getMemono() {
            return memono;
        }

        public void setMemono(String memono) {
            this.memono = memono;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccopeningdate() {
            return accopeningdate;
        }

        public void setAccopeningdate(String accopeningdate) {
            this.accopeningdate = accopeningdate;
        }

        public String getInstamt() {
            return instamt;
        }

        public void setInstamt(String instamt) {
            this.instamt = instamt;
        }
        public String getTotpaidamt() {
            return totpaidamt;
        }

        public void setTotpaidamt(String totpaidamt) {
            this.totpaidamt = totpaidamt;
        }


        public String getPlanname() {
            return planname;
        }

        public void setPlanname(String planname) {
            this.planname = planname;
        }
    }
