/*
 * Tag constants for the encoded form: the two-char header written first by QsonEncoder, and a
 * lookup that turns a tag char into a readable name.
 */
package com.velreren.qson.encoder;

public class TypeNames {
    public static final char[] header = {'B', 'J'};

    public static String typeName(int value) {
        switch (value) {
            case 65:
                return "NULL";
            case 66:
                return "TRUE";
            case 68:
                return "BYTE";
            case 69:
                return "CHAR";
            case 70:
                return "INT";
            case 71:
                return "FLOAT";
            case 72:
                return "LONG";
            case 73:
                return "DOUBLE";
            case 74:
                return "STRING";
            case 75:
                return "STRING_REF_INDEX_TABLE";
            case 76:
                return "STRING_REF";
            case 77:
                return "LIST";
            case 78:
                return "MAP";
            case 79:
                return "STRING_POOL";
            case 81:
                return "END";
            case 82:
                return "SHORT";
            default:
                // Unlisted tags come back as hex digits; for example 67, the tag QsonEncoder
                // writes for false, gives "43".
                return Integer.toHexString(value);
        }
    }
}
