/*
 * Holds two lists of LoanFilterEntity options, named for loan days and loan limits.
 */
package com.melsaria.luckykoi.entity;

import java.util.List;

public class LoanConEntity {

    List<LoanFilterEntity> loanDaysVOList;
    List<LoanFilterEntity> loanLimitVOList;

    /**
     * Returns the held list itself, so changes made by the caller show in this object; it is null
     * until set.
     */
    public List<LoanFilterEntity> getLoanDaysVOList() {
        return loanDaysVOList;
    }

    public List<LoanFilterEntity> getLoanLimitVOList() {
        return loanLimitVOList;
    }

    public void setLoanDaysVOList(List<LoanFilterEntity> loanDaysVOList) {
        this.loanDaysVOList = loanDaysVOList;
    }

    public void setLoanLimitVOList(List<LoanFilterEntity> loanLimitVOList) {
        this.loanLimitVOList = loanLimitVOList;
    }
}
