/*
 * Parses response bytes into T and says whether the data counts as success.
 */
package org.velreren.net.parser;

/**
 * 所有Parser的入口，负责将byte[]解析为T
 *
 * @param <T> 最终解析完获得的数据的类型
 */
public interface DataParser<T> {
	public T parseBytes(byte[] response, String charset) throws Exception;

	boolean isSuccessData(T t);
}
