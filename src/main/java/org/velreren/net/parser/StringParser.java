/*
 * Text parser: ResponseCodec decodes bytes to a String with the given charset, and an already
 * decoded string is returned unchanged.
 */
package org.velreren.net.parser;

import java.io.IOException;

import org.velreren.net.toolbox.ResponseCodec;

class StringParser extends ResponseParser<String> {
	@Override
	public String parse(String response, String charset) throws IOException {
		return identity(response, charset);
	}

	@Override
	public String parseBytes(byte[] response, String charset) {
		return ResponseCodec.decodeString(response, charset);
	}

	public String identity(String response, String charset) throws IOException {
		return response;
	}
}
