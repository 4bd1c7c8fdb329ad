package io.vallelin.common.utils

import java.util.concurrent.TimeUnit

/**
 * True when more than [maxTime] in [timeUnit] has passed since [lastTime]; a [lastTime] of 0
 * (never ran) always gives true.
 */
fun isOverMaxTime(lastTime: Long, maxTime: Long, timeUnit: TimeUnit): Boolean =
        System.currentTimeMillis() - lastTime > timeUnit.toMillis(maxTime)
