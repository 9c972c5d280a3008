package com.iqiyi.hcim.constants;

/**
 * The IM businesses and the domain of each one's IM service.
 */
public enum Business {
    paopao("paopao.im.example"),
    hotchat("hotchat.im.example");

    private final String domain;

    Business(String domain) {
        this.domain = domain;
    }

    public String domain() {
        return domain;
    }

    /** The business named by an IM service name (any case), paopao when none matches. */
    public static Business of(String serviceName) {
        for (Business business : values()) {
            if (business.name().equalsIgnoreCase(serviceName)) {
                return business;
            }
        }
        return paopao;
    }
}
