/*
 * Holds the parsed list of countries, each carrying its states and their cities.
 */
package com.iqiyi.mall.common.dialog.address;

import java.util.List;

public class Location {

    public List<CountryRegion> countrys;

    public List<CountryRegion> getCountrys() {
        return countrys;
    }

    public void setCountrys(List<CountryRegion> countrys) {
        this.countrys = countrys;
    }
}
