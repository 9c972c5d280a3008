package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * References a leak trace is not to run through (by class and field name), e.g. ones the platform
 * is known to hold. LeakPathFinder skips them.
 */
public final class ExcludedRefs {
    public final Map<String, Map<String, Exclusion>> fieldNameByClassName;

    ExcludedRefs(Builder builder) {
        Map<String, Map<String, Exclusion>> map = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, ExclusionSpec>> e : builder.fieldNameByClassName.entrySet()) {
            Map<String, Exclusion> fields = new LinkedHashMap<>();
            for (Map.Entry<String, ExclusionSpec> f : e.getValue().entrySet()) {
                fields.put(f.getKey(), new Exclusion(f.getValue()));
            }
            map.put(e.getKey(), Collections.unmodifiableMap(fields));
        }
        fieldNameByClassName = Collections.unmodifiableMap(map);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The exclusion for this reference of that class, null when it may be followed. */
    public Exclusion find(String className, String referenceName) {
        Map<String, Exclusion> fields = fieldNameByClassName.get(className);
        return fields == null ? null : fields.get(referenceName);
    }

    /** One excluded reference: what it matches and why. */
    public static final class ExclusionSpec {
        String name;
        String reason;
        boolean alwaysExclude;
        String matching;
    }

    public static final class Builder {
        private final Map<String, Map<String, ExclusionSpec>> fieldNameByClassName = new LinkedHashMap<>();

        public ExclusionSpec instanceField(String className, String fieldName) {
            ExclusionSpec spec = new ExclusionSpec();
            spec.name = fieldName;
            spec.matching = "field " + className + "#" + fieldName;
            Map<String, ExclusionSpec> fields = fieldNameByClassName.get(className);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                fieldNameByClassName.put(className, fields);
            }
            fields.put(fieldName, spec);
            return spec;
        }

        public ExcludedRefs build() {
            return new ExcludedRefs(this);
        }
    }
}
