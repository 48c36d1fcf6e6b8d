/*
 * A static publish-subscribe hub keyed by topic. Each topic maps to a CopyOnWriteArraySet of
 * listeners inside a ConcurrentHashMap, so registering, unregistering and dispatching take no lock
 * of their own.
 */
package com.zalrorio.event;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 事件中心: listeners register for topics, and dispatchEvent calls those of its topic on the
 * dispatching thread. Listeners may (un)register from any thread, also during a dispatch, which
 * goes on with the listeners it started with.
 */
public class CEventCenter {

	private static final Map<String, Set<I_CEventListener>> LISTENERS = new ConcurrentHashMap<String, Set<I_CEventListener>>();

	/** Registering a listener twice for a topic still gives it one call. */
	public static void registerEventListener(I_CEventListener listener, String[] topics) {
		for (String topic : topics) {
			Set<I_CEventListener> listeners = LISTENERS.get(topic);
			// Two threads may both find no set; putIfAbsent keeps the first set, and reading it
			// back makes both add to that one.
			if (listeners == null) {
				LISTENERS.putIfAbsent(topic, new CopyOnWriteArraySet<I_CEventListener>());
				listeners = LISTENERS.get(topic);
			}
			listeners.add(listener);
		}
	}

	public static void unregisterEventListener(I_CEventListener listener, String[] topics) {
		for (String topic : topics) {
			Set<I_CEventListener> listeners = LISTENERS.get(topic);
			if (listeners != null) {
				// An emptied set stays in the map.
				listeners.remove(listener);
			}
		}
	}

	public static void dispatchEvent(String topic, int msgCode, int arg1, Object obj) {
		Set<I_CEventListener> listeners = LISTENERS.get(topic);
		if (listeners != null) {
			// Iterates a snapshot of the set. A listener that throws stops the rest, and the
			// exception reaches the caller of dispatchEvent.
			for (I_CEventListener listener : listeners) {
				listener.onCEvent(topic, msgCode, arg1, obj);
			}
		}
	}
}
