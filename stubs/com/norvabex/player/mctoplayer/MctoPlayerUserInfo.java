package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the player core's user record (the native player SDK is a device-side host served
 * by no registry): the fields the programs manager sends.
 */
public class MctoPlayerUserInfo {
    public int user_type;
    public String passport_cookie;
    public String passport_id;
    public String user_mail;
    public String extend_info;
}
