package io.vallelin.common.work

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.support.annotation.VisibleForTesting
import io.vallelin.common.utils.isOverMaxTime
import java.util.concurrent.TimeUnit

/**
 * Keeps track of the last run of an individual job and tells whether the job should run again.
 *
 * @property workTag The tag of the job
 * @property sharedPreferences Preferences to store data
 * @property maxFrequency Max frequency value
 * @property timeUnitType Max frequency unit
 */
class WorkFrequencyEnforcer(val workTag: String,
                            val sharedPreferences: SharedPreferences,
                            val maxFrequency: Long,
                            val timeUnitType: TimeUnit) {

  /**
   * Key is derived from the tag, e.g. "sync" becomes "init_sync", so enforcers built with the same
   * tag share one stored time.
   */
  @VisibleForTesting
  val sharedPrefsWorkKey = "init_$workTag"

  /**
   * Saves the time of the run to SharedPreferences, either synchronously (commit)
   * or asynchronously (apply).
   */
  @SuppressLint("ApplySharedPref")
  fun saveTimeOfRun(commit: Boolean = false,
                    timeOfRun: Long = System.currentTimeMillis()) {
    val edit = sharedPreferences
            .edit()
            .putLong(sharedPrefsWorkKey, timeOfRun)
    // commit writes to disk before returning; apply updates memory now and persists later.
    if (commit) {
      edit.commit()
    } else {
      edit.apply()
    }
  }

  /**
   * Does not record a run; callers must call saveTimeOfRun themselves.
   */
  fun shouldRun(): Boolean {
    return isOverMaxTime(lastRun(),
            maxFrequency,
            timeUnitType)
  }

  /**
   * Returns 0 when no run has been saved under this tag yet.
   */
  @VisibleForTesting
  fun lastRun(): Long = sharedPreferences.getLong(sharedPrefsWorkKey, 0L)

}
