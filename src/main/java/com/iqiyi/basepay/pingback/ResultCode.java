/*
 * Single-letter result codes held as public static strings in two sets: codeB to codeI, assigned
 * in the static block, and named step and check constants whose letters overlap them, e.g.
 * FIRST_STEP and codeB both hold "B".
 */
package com.iqiyi.basepay.pingback;

public class ResultCode
{
    public static String codeB;
    public static String codeC;
    public static String codeE;
    public static String codeF;
    public static String codeG;
    public static String codeH;
    public static String codeI;
    // Steps of a payment's QoS record, and the end state of its check
    public static String FIRST_STEP = "B";
    public static String SECOND_STEP = "C";
    public static String THIRD_STEP = "D";
    public static String FOURTH_STEP = "E";
    public static String CHECK_SUCCESS = "F";
    public static String CHECK_FAIL = "G";

    static
    {
        codeB = "B";
        codeC = "C";
        codeE = "E";
        codeF = "F";
        codeG = "G";
        codeH = "H";
        codeI = "I";
    }
}
