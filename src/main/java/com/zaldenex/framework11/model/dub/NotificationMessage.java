/*
 * A JsonModel over a raw Hashtable that holds a notification message, as
 * NotificationMessageData.Item builds it.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessage extends JsonModel {
	
	public static String DTO_TYPE = "NotificationMessage";
	public NotificationMessage(Hashtable<?, ?> ht) {
		super(ht);
	}
}
