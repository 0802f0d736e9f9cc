package com.zaldenex.framework11.service;

import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide message bus. An instance subscribes to actions with register, and raise hands a
 * message to every instance subscribed to that action at that moment, on the raising thread. The
 * type travels with the message as the request's id, or the response's request id.
 */
public class PubSub {
	private static final Hashtable SUBSCRIBERS = new Hashtable();

	private static synchronized List subscribers(int action) {
		List rc = (List) SUBSCRIBERS.get(Integer.valueOf(action));
		if (rc == null) {
			rc = new CopyOnWriteArrayList();
			SUBSCRIBERS.put(Integer.valueOf(action), rc);
		}
		return rc;
	}

	public void register(int action) {
		List l = subscribers(action);
		if (!l.contains(this)) l.add(this);
	}

	public void unregister(int action) {
		subscribers(action).remove(this);
	}

	public void raise(int action, Request req) {
		raise(action, (req == null) ? 0 : req.getRequestId(), req);
	}

	public void raise(int action, int type, Request req) {
		if (req != null) req.setRequestId(type);
		// The list copies itself on change, so a subscriber leaving mid-raise does not disturb it.
		for (Object o : subscribers(action)) ((PubSub) o).handle(action, type, req);
	}

	public void raise(int action, int type, Response resp) {
		if (resp != null) resp.setRequestId(type);
		for (Object o : subscribers(action)) ((PubSub) o).handle(action, type, resp);
	}

	protected void handle(int action, int type, Request req) {}

	protected void handle(int action, int type, Response resp) {}
}
