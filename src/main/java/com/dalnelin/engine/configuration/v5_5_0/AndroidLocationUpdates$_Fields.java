package com.dalnelin.engine.configuration.v5_5_0;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

/** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
public enum AndroidLocationUpdates$_Fields implements TFieldIdEnum {
  /**
   * The ids 1 to 4 must match the TField descriptors and the case labels in the readers, because
   * they are the keys on the wire.
   */
  POLL_RATE_SECONDS((short)1, "pollRateSeconds"),
  /**
   * 
   * @see AndroidLocationRequestPriority
   */
  PRIORITY((short)2, "priority"),
  MIN_LOCATION_DELTA_METERS((short)3, "minLocationDeltaMeters"),
  MAX_UPDATE_RATE_SECONDS((short)4, "maxUpdateRateSeconds");

  /**
   * Built once at class load and keyed by the field names used in the descriptors and metadata.
   */
  private static final Map<String, AndroidLocationUpdates$_Fields> byName = new HashMap<String, AndroidLocationUpdates$_Fields>();

  static {
    for (AndroidLocationUpdates$_Fields field : EnumSet.allOf(AndroidLocationUpdates$_Fields.class)) {
      byName.put(field.getFieldName(), field);
    }
  }

  /**
   * Find the _Fields constant that matches fieldId, or null if it's not found.
   */
  public static AndroidLocationUpdates$_Fields findByThriftId(int fieldId) {
    // Unknown ids return null so callers can skip fields they do not recognize.
    switch(fieldId) {
      case 1: // POLL_RATE_SECONDS
        return POLL_RATE_SECONDS;
      case 2: // PRIORITY
        return PRIORITY;
      case 3: // MIN_LOCATION_DELTA_METERS
        return MIN_LOCATION_DELTA_METERS;
      case 4: // MAX_UPDATE_RATE_SECONDS
        return MAX_UPDATE_RATE_SECONDS;
      default:
        return null;
    }
  }

  /**
   * Find the _Fields constant that matches fieldId, throwing an exception
   * if it is not found.
   */
  public static AndroidLocationUpdates$_Fields findByThriftIdOrThrow(int fieldId) {
    // Use this when an unknown id is a caller error rather than data from a newer schema.
    AndroidLocationUpdates$_Fields fields = findByThriftId(fieldId);
    if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    return fields;
  }

  /**
   * Find the _Fields constant that matches name, or null if it's not found.
   */
  public static AndroidLocationUpdates$_Fields findByName(String name) {
    return byName.get(name);
  }

  private final short _thriftId;
  private final String _fieldName;

  AndroidLocationUpdates$_Fields(short thriftId, String fieldName) {
    _thriftId = thriftId;
    _fieldName = fieldName;
  }

  public short getThriftFieldId() {
    return _thriftId;
  }

  public String getFieldName() {
    return _fieldName;
  }
}
