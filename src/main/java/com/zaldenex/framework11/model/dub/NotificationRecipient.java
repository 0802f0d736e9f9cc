/*
 * Wraps the recipient Hashtable of a notification message and exposes its ActionInfo entry as an
 * ActionInfo model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationRecipient extends JsonModel {
	
	public NotificationRecipient(Hashtable<?, ?> ht) {
		super(ht);
	}
	
	public ActionInfo getActionInfo() {
		return new ActionInfo(getHashtable("ActionInfo"));
	}
}
