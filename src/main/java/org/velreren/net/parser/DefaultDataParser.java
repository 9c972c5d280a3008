/*
 * Base parser that accepts every parsed value as success data.
 */
package org.velreren.net.parser;

public abstract class DefaultDataParser<T> implements DataParser<T> {

	@Override
	public boolean isSuccessData(T t){
		return true;
	}
}
