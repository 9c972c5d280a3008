/*
 * Fields of a QQ login response: openid, access and pay tokens, expiry, return code and cost
 * timings.
 */
package com.iqiyi.passportsdk.config;

public class PQQResponse {
    public String openid;
    public String pay_token;
    public String pf;
    public String pfkey;
    public String msg;
    public String access_token;
    public long expires_in;
    public int ret;
    public String login_cost;
    public int authority_cost;
    public int query_authority_cost;
}
