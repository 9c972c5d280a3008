/*
 * Holds a user profile as strings and maps two codes: gender 1 picks R.string.mail, and any other
 * value, null included, picks R.string.femail.
 */
package com.iqiyi.mall.fanfan.beans.login;

import com.iqiyi.mall.fanfan.R;

import java.io.Serializable;

public class ProfileEntity implements Serializable {

    public String uid;
    public String nickname;
    public String gender;
    public String avatar;
    public String birthday;
    public String birthdayEdited;

    public int getGenderResid() {

        return "1".equals(gender) ? R.string.mail : R.string.femail;
    }

    public boolean isBirthdayEdited() {
        return "1".equals(birthdayEdited);
    }

    /**
     * Stores the flag as 1 or 0 so isBirthdayEdited reads it back unchanged.
     */
    public void setBirthdayEdited(boolean isEdited) {
        birthdayEdited = isEdited ? "1" : "0";
    }

}
