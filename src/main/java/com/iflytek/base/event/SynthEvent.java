package com.iflytek.base.event;

/** Event carrying a synthesis result to its subscriber (onEventMainThread). */
public class SynthEvent {

	/**
	 * Held as given; a null result is not rejected here.
	 */
	private final Object result;

	public SynthEvent(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}
}
