package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

/**
 * One barrage line: the text and its sender's avatar. Equal when both are equal, which
 * BarrageView uses to tell whether a new list is the one on screen.
 */
public final class BarrageItem implements Serializable {

    public String content;
    public String avatar;

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BarrageItem)) return false;
        BarrageItem other = (BarrageItem) o;
        return java.util.Objects.equals(content, other.content) && java.util.Objects.equals(avatar, other.avatar);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(content, avatar);
    }
}
