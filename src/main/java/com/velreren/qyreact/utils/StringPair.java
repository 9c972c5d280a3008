package com.velreren.qyreact.utils;

import androidx.core.util.Pair;

/**
 * Two strings, as the bridge's download config gives them.
 */
public class StringPair extends Pair<String, String> {
    public StringPair(String first, String second) {
        super(first, second);
    }
}
