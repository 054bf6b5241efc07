/*
 * Callbacks through which WebComms reports server replies and local upload errors.
 */
package be.renvotro.lomap2.Utils;

import org.json.JSONObject;

public interface WebCommsResponse {
	void success(JSONObject JResponse);
	void failure(JSONObject JResponse);
	void error(String message);
}
