/*
 * Runs on Robolectric so that a real SharedPreferences file backs the enforcer. Checks its
 * one-hour gate: a task never run may run, and a run saved just now blocks the next one.
 */
package io.vallelin.common.work;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkFrequencyEnforcerTest {

  @Test
  public void runsWhenNeverRunThenWaitsForMaxFrequency() {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("work", Context.MODE_PRIVATE);
    WorkFrequencyEnforcer enforcer = new WorkFrequencyEnforcer("sync", prefs, 1, TimeUnit.HOURS);

    assertTrue(enforcer.shouldRun());
    enforcer.saveTimeOfRun(true, System.currentTimeMillis());
    assertFalse(enforcer.shouldRun());
    // A run saved two hours back is older than the one-hour spacing, so the check passes again.
    enforcer.saveTimeOfRun(true, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
    assertTrue(enforcer.shouldRun());
  }
}
