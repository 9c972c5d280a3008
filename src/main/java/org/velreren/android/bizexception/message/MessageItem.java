/*
 * Holds a single message entry whose text form is produced by Sampler, which uses the shared
 * formatter, or returns an empty string when none is installed.
 */
package org.velreren.android.bizexception.message;

import org.velreren.android.bizexception.util.Sampler;

/**
 * 消息条目
 *
 */
public class MessageItem {

    public MessageItem(final String formatter) {
    }

    public void describeRatio(int cur, int max) {
        String ratio = String.valueOf(cur) + "/" + String.valueOf(max);
    }

    public String format() {
        // The item is passed to Sampler as an Object, so its formatted text depends on the
        // installed Stringifier, not on this class.
        return Sampler.stringify(this);
    }
}
