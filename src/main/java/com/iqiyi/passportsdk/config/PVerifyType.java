/*
 * Enumerates verification methods by numeric code and lets callers attach a PVerifyParams bundle
 * to a constant. PVerifyParams is filled by chained setters, converted to a map through
 * EntityUtils and then to a query string by getUrlParams(). fromTypeName maps a code back to its
 * constant. Enum constants are singletons, so params set on one constant are seen by every later
 * user of it until they are replaced.
 */
package com.iqiyi.passportsdk.config;

import com.iqiyi.passportsdk.utils.EntityUtils;

import java.util.Map;

public enum  PVerifyType{
	    /**一次认证*/
		smsdown(1),
		/**本地校验**/
		smsdown2f(2),
	    /**拼图400**/
		slide(3),
		/**发短信**/
		smsup(4),
		/**拦截认证**/
		block(8),
		/** 一键登录响应认证**/
		onekey(10);
		public static class PVerifyParams {
			public String phoneNumber;
			public String agentType;
			public String ptid;
			public String deviceId;
			public String clientVersion;
			public String requestType;
			public String token;
			public String areaCode;
			public String type;

			public PVerifyParams setPhoneNumber(String phoneNumber) {
				this.phoneNumber = phoneNumber;
				return this;
			}

			public PVerifyParams setAgentType(String agentType) {
				this.agentType = agentType;
				return this;
			}

			public PVerifyParams setPtid(String ptid) {
				this.ptid = ptid;
				return this;
			}

			public PVerifyParams setClientVersion(String clientVersion) {
				this.clientVersion = clientVersion;
				return this;
			}

			public PVerifyParams setDeviceid(String deviceId) {
				this.deviceId = deviceId;
				return this;
			}

			public PVerifyParams setRequestType(String requestType) {
				this.requestType = requestType;
				return this;
			}

			public PVerifyParams setToken(String token) {
				this.token = token;
				return this;
			}

			public PVerifyParams setAreaCode(String areaCode) {
				this.areaCode = areaCode;
				return this;
			}

			public PVerifyParams setType(String type) {
				this.type = type;
				return this;
			}

			public Map<String, String> toMap(){
				return EntityUtils.entityToMap(this);
			}

			/**
			 * Joins each map entry as key=value followed by '&', then drops the trailing '&';
			 * values are appended as-is and key order follows the map's iteration. Returns an
			 * empty string when the map is null or empty.
			 */
			public String getUrlParams() {
				Map<String, String> params = toMap();
				if (params != null && !params.isEmpty()) {
					StringBuffer sb = new StringBuffer();
					for (String key : params.keySet()) {
						sb.append(key + "=" + params.get(key) + "&") ;
					}
					if (sb.length() > 1) {
						sb.deleteCharAt(sb.length() -1 );
					}
					return sb.toString() ;
				}
				return "";
			}
		}

		private int value;
	    private PVerifyParams params;
	    private PVerifyType(int value){
	    	this.value=value;
	    }
	    public int getValue(){
	    	return this.value;
	    }

	    public PVerifyParams getParams() {
			return params;
		}

		public void setParams(PVerifyParams params) {
			this.params = params;
		}

		/**
		 * Linear scan over all constants; a code with no match, such as 5, returns null, so
		 * callers must check.
		 */
		public static PVerifyType fromTypeName(int methodName){
	    	for(PVerifyType t:PVerifyType.values()){
	    		if(t.getValue()==methodName){
	    			return t;
	    		}
	    	}
	    	return null;
	    }
}
