package com.iqiyi.basepay.pingback;

/**
 * Single-letter result codes, each field holding its own letter; the fields are public and
 * non-final.
 */
public class ResultCode
{
    public static String codeB;
    public static String codeC;
    public static String codeE;
    public static String codeF;
    public static String codeG;
    public static String codeH;
    public static String codeI;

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
