/*
 * Callback that receives the topic, message code, argument and payload exactly as dispatched.
 */
package com.zalrorio.event;

/**
 * Hears the events of the topics it is registered for with CEventCenter. It is called on the
 * dispatching thread.
 */
public interface I_CEventListener {

	public void onCEvent(String topic, int msgCode, int arg1, Object obj);
}
