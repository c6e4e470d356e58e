/*
 * Wraps the array of hits; the array is null, not empty, when the answer carries no such key.
 */
package com.beltara.models;

/**
 * The company search response.
 */
public class SearchedCompaniesListPojo {
    private SearchedCompanies[] searchedCompanies;

    public SearchedCompanies[] getSearchedCompanies() {
        return searchedCompanies;
    }

    public void setSearchedCompanies(SearchedCompanies[] searchedCompanies) {
        this.searchedCompanies = searchedCompanies;
    }
}
