package com.dalnelin.engine.configuration.v5_5_0;

import org.apache.thrift.TEnum;

/**
 * Each constant's number is its value on the wire. Readers map unknown numbers to null, so only 1
 * to 4 survive a read.
 */
public enum AndroidLocationRequestPriority implements TEnum {
  PRIORITY_HIGH_ACCURACY(1),
  PRIORITY_BALANCED_POWER_ACCURACY(2),
  PRIORITY_LOW_POWER(3),
  PRIORITY_NO_POWER(4);

  private final int value;

  private AndroidLocationRequestPriority(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static AndroidLocationRequestPriority findByValue(int value) { 
    switch (value) {
      case 1:
        return PRIORITY_HIGH_ACCURACY;
      case 2:
        return PRIORITY_BALANCED_POWER_ACCURACY;
      case 3:
        return PRIORITY_LOW_POWER;
      case 4:
        return PRIORITY_NO_POWER;
      default:
        // Null lets a reader handle values it does not know. The struct then treats the priority
        // as unset.
        return null;
    }
  }
}
