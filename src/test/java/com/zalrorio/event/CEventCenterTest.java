/*
 * Tests how CEventCenter dispatches by topic. Each test listener appends its name, topic, code,
 * arg1 and obj to calls, so the list records both the order and the content of deliveries.
 */
package com.zalrorio.event;

import static org.junit.Assert.assertEquals;

import cn.fennoren.hehe.AppHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CEventCenterTest extends AppHarness {

	private final List<String> calls = new ArrayList<>();

	private I_CEventListener listener(String name) {
		return (topic, code, arg1, obj) -> calls.add(name + ":" + topic + code + arg1 + obj);
	}

	@Test
	public void callsEachListenerOfTheTopicOnceUntilItUnregisters() {
		I_CEventListener a = listener("a");
		CEventCenter.registerEventListener(a, new String[] { "t1", "t2" });
		// Registering a for t1 a second time must not make it run twice.
		CEventCenter.registerEventListener(a, new String[] { "t1" });
		CEventCenter.registerEventListener(listener("b"), new String[] { "t2" });
		CEventCenter.dispatchEvent("t1", 1, 2, "x");
		// "a:t112x" reads as listener a, topic t1, code 1, arg1 2, obj "x". b, on t2 only, is not
		// called.
		assertEquals(List.of("a:t112x"), calls);
		CEventCenter.unregisterEventListener(a, new String[] { "t2" });
		// After a leaves t2 only b answers it. t3 has no listeners and adds nothing.
		CEventCenter.dispatchEvent("t2", 3, 4, null);
		CEventCenter.dispatchEvent("t3", 5, 6, null);
		assertEquals(List.of("a:t112x", "b:t234null"), calls);
	}

	@Test
	public void aListenerThatUnregistersDuringADispatchLetsItFinish() {
		String[] topic = { "t" };
		// The one-element array lets the lambda refer to itself so that it can unregister.
		I_CEventListener[] once = new I_CEventListener[1];
		once[0] = (t, code, arg1, obj) -> {
			calls.add("once");
			CEventCenter.unregisterEventListener(once[0], topic);
		};
		CEventCenter.registerEventListener(once[0], topic);
		CEventCenter.registerEventListener(listener("b"), topic);
		CEventCenter.dispatchEvent("t", 1, 0, null);
		CEventCenter.dispatchEvent("t", 2, 0, null);
		// once ran only on the first dispatch, and b still got that dispatch after once removed
		// itself mid-dispatch.
		assertEquals(List.of("once", "b:t10null", "b:t20null"), calls);
	}
}
