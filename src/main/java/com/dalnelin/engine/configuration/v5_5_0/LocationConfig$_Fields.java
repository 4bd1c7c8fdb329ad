package com.dalnelin.engine.configuration.v5_5_0;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

/**
 * Field identifiers of LocationConfig.
 */
public enum LocationConfig$_Fields implements TFieldIdEnum {
  /**
   * LocationUpdates for when the application is in the foreground.
   */
  FOREGROUND_LOCATION_UPDATES((short)1, "foregroundLocationUpdates"),
  /**
   * LocationUpdates for when the application is in the background.
   */
  BACKGROUND_LOCATION_UPDATES((short)2, "backgroundLocationUpdates");

  /**
   * Filled once when the enum is initialised, keyed by the wire field name.
   */
  private static final Map<String, LocationConfig$_Fields> byName = new HashMap<String, LocationConfig$_Fields>();

  static {
    for (LocationConfig$_Fields field : EnumSet.allOf(LocationConfig$_Fields.class)) {
      byName.put(field.getFieldName(), field);
    }
  }

  /**
   * Find the _Fields constant that matches fieldId, or null if its not found.
   */
  public static LocationConfig$_Fields findByThriftId(int fieldId) {
    // These cases must match the ids given to the constants. Any other id, for example 3, returns
    // null.
    switch(fieldId) {
      case 1: // FOREGROUND_LOCATION_UPDATES
        return FOREGROUND_LOCATION_UPDATES;
      case 2: // BACKGROUND_LOCATION_UPDATES
        return BACKGROUND_LOCATION_UPDATES;
      default:
        return null;
    }
  }

  /**
   * Find the _Fields constant that matches fieldId, throwing an exception
   * if it is not found.
   */
  public static LocationConfig$_Fields findByThriftIdOrThrow(int fieldId) {
    LocationConfig$_Fields fields = findByThriftId(fieldId);
    // For example, id 3 gives "Field 3 doesn't exist!".
    if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    return fields;
  }

  /**
   * Find the _Fields constant that matches name, or null if its not found.
   */
  public static LocationConfig$_Fields findByName(String name) {
    // Matches the exact, case-sensitive name, such as "foregroundLocationUpdates". Unknown names
    // and null return null.
    return byName.get(name);
  }

  private final short _thriftId;
  private final String _fieldName;

  LocationConfig$_Fields(short thriftId, String fieldName) {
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
