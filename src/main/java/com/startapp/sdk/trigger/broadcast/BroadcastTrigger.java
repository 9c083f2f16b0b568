package com.startapp.sdk.trigger.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.startapp.sdk.adsbase.utils.ObjectUtils;
import com.startapp.sdk.trigger.TriggerListener;

import java.util.Map;

/**
 * Responsible to trigger data from broadcasts.
 * The {@link #action} is used as the action of the registered {@link IntentFilter}.
 */
public class BroadcastTrigger extends Trigger {
	private BroadcastReceiver receiver;

	/**
	 * @param action - the {@link #action} value
	 * @param attributes - holds the trigger attributes
	 */
	public BroadcastTrigger(String action, Map<String, String> attributes) {
		super(action, attributes);
	}

	/**
	 * {@inheritDoc}
	 * @throws IllegalStateException If this trigger is already started.
	 */
	@Override
	public final void start(final Context context, final TriggerListener listener) throws Exception{
		super.start(context, listener);
		
		// super.start runs before this check, so a repeated start still reaches the base class
		// before being rejected.
		if (receiver != null) {
			throw new IllegalStateException();
		}
		
		// The field is assigned before registerReceiver runs; if registration throws, it stays set
		// and later starts are rejected.
		context.registerReceiver(
				receiver = new BroadcastReceiver() {
					@Override
					public final void onReceive(Context context, Intent intent) {
						listener.onTrigger(new Pair<Trigger, Object>(BroadcastTrigger.this, intent));
					}
				},
				new IntentFilter(action));
	}

	/**
	 * {@inheritDoc}
	 * @throws IllegalStateException If this trigger isn't started.
	 */
	@Override
	public final void stop(Context context) throws Exception{
		super.stop(context);
		
		if (receiver == null) {
			throw new IllegalStateException();
		}
		
		context.unregisterReceiver(receiver);
		// Clearing the field allows a later restart.
		receiver = null;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BroadcastTrigger other = (BroadcastTrigger) o;

		// Equality and hash use the action and attributes, never the receiver that start and stop change.
		return ObjectUtils.areEqual(action, other.action) && ObjectUtils.areEqual(attributes, other.attributes);
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hash(new Object[]{action, attributes});
	}
}
