package com.iqiyi.mall.common.dialog.address;

/**
 * A city of the address tree.
 */
public class City {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
