/*
 * Stand-in for the J2ME JSON library com.org.json.me, which no registry serves: its checked
 * exception, thrown wherever the platform's org.json refuses a step.
 */
package com.org.json.me;

public class JSONException extends Exception {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
