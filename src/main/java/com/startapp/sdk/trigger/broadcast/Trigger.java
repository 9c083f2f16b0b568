package com.startapp.sdk.trigger.broadcast;

import android.content.Context;

import com.startapp.sdk.trigger.TriggerListener;

import java.util.Map;

/**
 * A source of triggers, named by its action and described by its attributes.
 */
public abstract class Trigger {
	protected final String action;
	protected final Map<String, String> attributes;

	/**
	 * @param action - what this trigger listens for
	 * @param attributes - holds the trigger attributes
	 */
	public Trigger(String action, Map<String, String> attributes) {
		this.action = action;
		this.attributes = attributes;
	}

	/**
	 * Starts handing triggers to the listener.
	 */
	public void start(Context context, TriggerListener listener) throws Exception {
	}

	/**
	 * Stops handing triggers on.
	 */
	public void stop(Context context) throws Exception {
	}
}
