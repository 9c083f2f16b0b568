package com.startapp.sdk.trigger;

import android.util.Pair;

import com.startapp.sdk.trigger.broadcast.Trigger;

/**
 * Receives each trigger with its data, as Pair(trigger, data).
 */
public interface TriggerListener {
	void onTrigger(Pair<Trigger, Object> trigger);
}
