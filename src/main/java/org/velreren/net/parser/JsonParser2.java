/*
 * Parses JSON objects through ResponseCodec; the byte path passes the charset on, while the string
 * path ignores it.
 */
package org.velreren.net.parser;

import java.io.IOException;

import org.json.JSONObject;
import org.velreren.net.toolbox.ResponseCodec;

class JsonParser2 extends ResponseParser<JSONObject> {

	@Override
	public JSONObject parseBytes(byte[] response, String charset) {
		return ResponseCodec.parseJsonObject(response, charset);
	}

	@Override
	public JSONObject parse(String response, String charset) throws IOException {
		return ResponseCodec.parseJson(response);
	}
}
