package org.velreren.video.router.dynamic;

import java.util.List;

/**
 * A route served by configuration: the scheme it answers, the activity it opens, and the
 * registries (biz_id, biz_sub_id) that lead to it.
 */
public class DynamicConfig {

    public String scheme;
    public String activity;
    public List<Registry> registry;

    public static class Registry {
        public String biz_id;
        public String biz_sub_id;
    }
}
