package org.velreren.net.parser;

public abstract class ParserProvider {
	/**
	 * Maps a result type to the parser that produces values of that type.
	 */
	public abstract <T> DataParser<T> getParser(Class<T> clazz);
}
