package com.cymenix.cordova.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message as handed to the page's pushMassegeAlarm. Content that is a JSON object is
 * passed as an object, like the "content" that getNotificationClicked returns; other text is
 * passed as it is.
 */
public class BackMessage {
	private String title;
	private String description;
	private String content;

	public BackMessage(String title, String description, String content) {
		this.title = title;
		this.description = description;
		this.content = content;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("description", description);
			try {
				json.put("content", new JSONObject(content));
			} catch (JSONException e) {
				json.put("content", content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
