/*
 * Stand-in for org.json.me (the JSON library for Java ME, not served by any registry): only what
 * the app calls. Every failure, org.json's own included, comes out as this exception.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
