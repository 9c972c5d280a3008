package com.iqiyi.mall.fanfan.beans.IPPool;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;
import java.util.List;

/**
 * The IP pool page: a title and its IP cells.
 */
public class IPPoolBean implements Serializable {

    public String title;
    public List<IP> ips;

    public String getTitle() {
        return title;
    }

    public List<IP> getIps() {
        return ips;
    }

    /**
     * One IP cell: image, title and the target it opens.
     */
    public static class IP implements Serializable {
        public String img;
        public String title;
        public Target target;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public Target getTarget() {
            return target;
        }
    }
}
