/*
 * Mutable holder for response details that a network stack fills in field by field. Two helpers
 * map OkHttp's protocol and the request scheme to compact strings.
 */
package org.velreren.net.response;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;

public class ResponseMetadata {

	public int statusCode;

	public String reasonPhrase;

	public long contentLength;

	public String contentType;

	/**
	 * Defaults to an immutable empty map, so callers must assign a new map rather than add
	 * entries.
	 */
	public Map<String, String> extraHeaders = Collections.emptyMap();

	public InputStream stream;
	
	public String protocolVersion = null;
	
	public Map<String, List<String>> headers;
	
	public String scheme;

	/** The body when the stack read it as text (null: read stream). */
	public String body;

	public String serverIp;

	/** Which network library served the response. */
	public String networkLib;

    public ResponseMetadata(int statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * Only HTTP/1.0, HTTP/1.1 and HTTP/2 get a version string; any other Protocol constant clears
     * it to null.
     */
    public void setProtocol(Protocol protocol) {
        switch (protocol) {
        case HTTP_1_0:
            protocolVersion = "1.0";
            break;
        case HTTP_1_1:
            protocolVersion = "1.1";
            break;
        case HTTP_2:
            protocolVersion = "2.0";
            break;
        default:
            protocolVersion = null;
            break;
        }
    }
    
    /**
     * Matching is case-insensitive, so "HTTPS" also yields "2"; any other scheme leaves null.
     */
    public void setScheme(Request request) {
        String reqScheme = request.url().scheme();
        if(reqScheme.equalsIgnoreCase("http")) {
        	scheme = "1";
        }else if(reqScheme.equalsIgnoreCase("https")){
        	scheme = "2";
        }else{
        	scheme = null;
        }
    }
}
