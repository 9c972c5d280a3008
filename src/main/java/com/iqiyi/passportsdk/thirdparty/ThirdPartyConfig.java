package com.iqiyi.passportsdk.thirdparty;

/**
 * A page's third-party login setup: the view that its ThirdPartyLogin reports to
 * (LiteAccountActivity builds its handler from it).
 */
public interface ThirdPartyConfig extends ThirdLoginView {
}
