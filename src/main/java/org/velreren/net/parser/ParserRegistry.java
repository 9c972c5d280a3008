/*
 * Provides parsers by exact result class from a concurrent map filled at construction. String and
 * Object map to separate StringParser instances, and JSONObject maps to JsonParser2.
 */
package org.velreren.net.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ParserRegistry extends ParserProvider {
	private Map<Class<?>, DataParser<?>> parsers;

	private ParserRegistry(){
		parsers = new ConcurrentHashMap<Class<?>, DataParser<?>>();
		parsers.put(String.class, new StringParser());
		parsers.put(Object.class, new StringParser());
		parsers.put(JSONObject.class, new JsonParser2());
	}

	public static ParserRegistry create(){
		return new ParserRegistry();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> DataParser<T> getParser(Class<T> clazz){
		DataParser<T> targetParser = null;
		// Exact-class lookup: an unregistered class, subclasses included, gets null.
		targetParser = (DataParser<T>)parsers.get(clazz);
		return targetParser;
	}
}
