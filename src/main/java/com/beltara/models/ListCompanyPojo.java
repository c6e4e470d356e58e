/*
 * Wraps an array of CompaniesListPojo behind a getter and setter and adds a debug toString.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class ListCompanyPojo {
    private CompaniesListPojo[] companiesList;

    public CompaniesListPojo[] getCompaniesList ()
    {
        return companiesList;
    }

    public void setCompaniesList (CompaniesListPojo[] companiesList)
    {
        this.companiesList = companiesList;
    }

    @NotNull
    @Override
    public String toString()
    {
        // Concatenating the array prints its type and identity hash, not its elements; listing the
        // contents would need Arrays.toString.
        return "ClassPojo [companiesList = "+companiesList+"]";
    }
}
