package com.iflytek.base.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Wrapper over an event bus whose subscribers receive events in onEventMainThread(T). */
public class EventBusWrapper {

	/**
	 * Guarded by this object's lock together with pending; both are touched only in synchronized
	 * methods.
	 */
	private final List<Object> subscribers = new ArrayList<Object>();
	// Events waiting for an owner, per owner.
	private final Map<Object, List<Object>> pending = new HashMap<Object, List<Object>>();

	/** Drops the owner's bindings and the events still waiting for it. */
	public synchronized void unbind(Object owner) {
		pending.remove(owner);
	}

	public synchronized void unregister(Object subscriber) {
		// List.remove drops only the first equal entry.
		subscribers.remove(subscriber);
	}
}
