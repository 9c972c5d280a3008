/*
 * Input filter that rejects a whole edit if it contains any character outside ASCII letters,
 * digits, the common CJK range and _ . : | @ & / -.
 */
package com.iqiyi.mall.fanfan.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecialCharFilter implements InputFilter {

    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5[_.:|@&/\\-]]");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The pattern is matched against all of source, not just start to end. Pasting "ab#"
        // inserts nothing, while "ab_1" is kept, because returning null keeps the source as typed.
        Matcher matcher = pattern.matcher(source);
        if(!matcher.find()){
            return null;
        }

        return "";
    }

}
