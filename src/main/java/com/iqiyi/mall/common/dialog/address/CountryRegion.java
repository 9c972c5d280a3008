/*
 * Country node of the address tree, holding its name and its states. The fields are plain and
 * unchecked, so each stays null until it is set.
 */
package com.iqiyi.mall.common.dialog.address;

import java.util.List;

/**
 * A country of the address tree with its states.
 */
public class CountryRegion {

    private String countryName;
    private List<State> states;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public List<State> getStates() {
        return states;
    }

    public void setStates(List<State> states) {
        this.states = states;
    }
}
