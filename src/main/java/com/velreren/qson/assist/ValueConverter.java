/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.velreren.qson.assist;

/**
 * The value checks and coercions of QsonObject (as JSON does them: numbers from numbers or
 * numeric strings, strings from any value).
 */
final class ValueConverter {

    private ValueConverter() {
    }

    static double checkDouble(double d) throws QSONException {
        // Infinity and NaN have no JSON number form, so they are rejected; any finite value comes
        // back unchanged.
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            throw new QSONException("Forbidden numeric value: " + d);
        }
        return d;
    }

    static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            // Other Number types widen, e.g. Integer 5 gives 5.0.
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // A numeric string parses, e.g. "2.5" gives 2.5; an unparsable string falls
                // through to null, as do booleans and null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Double d = toDouble(value);
        return d == null ? null : d.intValue();
    }

    static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Double d = toDouble(value);
        return d == null ? null : d.longValue();
    }

    static String toString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        // Null stays null rather than becoming the text "null"; any other value uses its string
        // form.
        return value == null ? null : String.valueOf(value);
    }
}
