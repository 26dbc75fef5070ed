/*
 * Supplies a key and handles a JSON object delivered for it.
 */
package org.fz.download;

import org.json.JSONObject;

interface Callback {
	String getKey();
	void parseJson(JSONObject json);
}
