/*
 * Holds the values of one captured HTTP request, each read through its own plain getter. The class
 * declares no way to change them, so every text field keeps its empty-string start and the error
 * number its zero until code outside the class fills them.
 */
package com.velreren.qyapm.agent.android.model;

/**
 * One HTTP request the network hook saw: target, timings (ms), sizes and result.
 */
public class HttpModel extends BaseModel2 {
    /**
     * Starts as an empty string, as do all the String fields below, so a getter yields "" rather
     * than null for a value no code has assigned.
     */
    private String apptt = "";
    private String comp = "";
    private String conn = "";
    private String dnsTm = "";
    private String errmsg = "";
    /**
     * The one numeric field: as a primitive int it reads 0 until assigned, so an unset value
     * cannot be told apart from an error number of zero.
     */
    private int errno;
    private String extra = "";
    private String fixedSr = "";
    private String host = "";
    /**
     * The status code is text, so callers compare it as a string or parse it first, and the
     * default "" is not a number.
     */
    private String httpCode = "";
    private String method = "";
    private String path = "";
    private String port = "";
    private String proto = "";
    private String protov = "";
    private String query = "";
    private String queueTm = "";
    private String reqLen = "";
    /**
     * Timings and lengths are text like everything else here; summing or comparing them needs
     * parsing, and Integer.parseInt on the default "" throws NumberFormatException.
     */
    private String reqTm = "";
    private String respLen = "";
    private String respTm = "";
    private String serverIp = "";
    private String sslTm = "";
    private String startTp = "";
    private String tcpconnTm = "";
    private String totalTm = "";
    private String waitTm = "";

    public String getApptt() {
        return apptt;
    }

    public String getComp() {
        return comp;
    }

    public String getConn() {
        return conn;
    }

    public String getDnsTm() {
        return dnsTm;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public String getExtra() {
        return extra;
    }

    public String getFixedSr() {
        return fixedSr;
    }

    public String getHost() {
        return host;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getPort() {
        return port;
    }

    public String getProto() {
        return proto;
    }

    public String getProtov() {
        return protov;
    }

    public String getQuery() {
        return query;
    }

    public String getQueueTm() {
        return queueTm;
    }

    public String getReqLen() {
        return reqLen;
    }

    public String getReqTm() {
        return reqTm;
    }

    public String getRespLen() {
        return respLen;
    }

    public String getRespTm() {
        return respTm;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getSslTm() {
        return sslTm;
    }

    public String getStartTp() {
        return startTp;
    }

    public String getTcpconnTm() {
        return tcpconnTm;
    }

    public String getTotalTm() {
        return totalTm;
    }

    public String getWaitTm() {
        return waitTm;
    }
}
