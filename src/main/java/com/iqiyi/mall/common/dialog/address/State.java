package com.iqiyi.mall.common.dialog.address;

import java.util.List;

/**
 * A state or province of the address tree with its cities.
 */
public class State {

    private String stateName;
    private List<City> citys;

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public List<City> getCitys() {
        return citys;
    }

    public void setCitys(List<City> citys) {
        this.citys = citys;
    }
}
