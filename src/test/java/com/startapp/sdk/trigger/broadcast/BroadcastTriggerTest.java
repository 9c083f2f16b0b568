/*
 * Robolectric tests of BroadcastTrigger. start registers for one intent action and hands each
 * matching broadcast to a listener as a pair of the trigger and the Intent, and stop unregisters
 * it. start and stop must alternate, beginning with start. Equality is expected to follow the
 * action and to stay stable across start, so a started trigger can still be found and removed in a
 * hash set.
 */
package com.startapp.sdk.trigger.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTriggerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The listener is received::add, so each delivery appends one Pair of the trigger and its
     * payload here.
     */
    private final List<Pair<Trigger, Object>> received = new ArrayList<>();
    private final BroadcastTrigger trigger = new BroadcastTrigger("test.ACTION", Collections.emptyMap());

    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        // Robolectric holds broadcasts on the paused main looper, so the idle is needed before
        // deliveries are counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handsEachMatchingBroadcastToTheListenerUntilStopped() throws Exception {
        trigger.start(context, received::add);
        send("other.ACTION");
        send("test.ACTION");
        // other.ACTION is ignored, and only the matching action is delivered.
        assertEquals(1, received.size());
        assertSame(trigger, received.get(0).first);
        assertEquals("test.ACTION", ((Intent) received.get(0).second).getAction());

        trigger.stop(context);
        send("test.ACTION");
        // The count stays at 1 because nothing reaches the listener after stop.
        assertEquals(1, received.size());
    }

    @Test
    public void rejectsASecondStartAndAStopBeforeStartAndRestartsAfterStop() throws Exception {
        // A stop before any start and a second start both throw IllegalStateException, while a
        // stop followed by a start works again.
        assertThrows(IllegalStateException.class, () -> trigger.stop(context));
        trigger.start(context, received::add);
        assertThrows(IllegalStateException.class, () -> trigger.start(context, received::add));
        trigger.stop(context);
        trigger.start(context, received::add);
        send("test.ACTION");
        assertEquals(1, received.size());
    }

    @Test
    public void equalityFollowsTheActionAndAStartedTriggerIsStillFoundInASet() throws Exception {
        assertNotEquals(trigger, new BroadcastTrigger("other.ACTION", Collections.emptyMap()));
        Set<Trigger> triggers = new HashSet<>(Collections.singleton(trigger));
        trigger.start(context, received::add);
        // The hash code must not change when the trigger starts, or the set could no longer find
        // the trigger it holds.
        assertTrue(triggers.contains(trigger));
        trigger.stop(context);
        assertTrue(triggers.remove(trigger));
    }
}
