/*
 * Checks whether a string is in an array using case-sensitive equals. An empty string, a null
 * array or an empty array yields false.
 */
package com.iqiyi.payment.channel;

import com.iqiyi.basepay.utils.CommonUtils;

public class StringArrayUtil {

	/**
	 * 判断字符串是否在数组范围内
	 * @param str
	 * @param arr
	 */
	public static boolean containsString(String str , String[] arr){
        if(CommonUtils.isEmpty(str) || arr == null || arr.length == 0){
        	return false;
        }
		for(String s : arr){
			if(s.equals(str)){
				return true;
			}
		}
		return false;
    }
}
