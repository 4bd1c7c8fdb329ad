/*
 * LocationConfig is a Thrift struct holding two optional LocationUpdates sub-structs, one for the
 * foreground and one for the background. A field counts as set exactly when its reference is
 * non-null, and the copy constructor, equals, hashCode, compareTo, toString and validate all
 * branch on that test. Thrift reads and writes go through read and write, which choose a scheme
 * object from the schemes map by the protocol's scheme class. Java serialization also goes through
 * write and read, using the compact protocol. The _Fields enum ties wire ids and names to fields,
 * and metaDataMap is registered with FieldMetaData for lookup by class.
 */
package com.dalnelin.engine.configuration.v5_5_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Location Configuration.
 */
@SuppressWarnings("all") public class LocationConfig implements Serializable, Cloneable, Comparable<LocationConfig>, TBase<LocationConfig, LocationConfig._Fields> {
  /**
   * Struct descriptor that carries the name LocationConfig to protocols that write a struct
   * header.
   */
  static final TStruct STRUCT_DESC = new TStruct("LocationConfig");

  /**
   * These wire ids must match the ids in _Fields and its findByThriftId.
   */
  static final TField FOREGROUND_LOCATION_UPDATES_FIELD_DESC = new TField("foregroundLocationUpdates", TType.STRUCT, (short)1);
  /**
   * Both field descriptors use type STRUCT because each field holds a LocationUpdates value.
   */
  static final TField BACKGROUND_LOCATION_UPDATES_FIELD_DESC = new TField("backgroundLocationUpdates", TType.STRUCT, (short)2);

  /**
   * Keyed by scheme class, and read and write index it with the protocol's getScheme(). A protocol
   * reporting any other scheme class gets null from get, and read or write then throws a
   * NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LocationConfigStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LocationConfigTupleSchemeFactory());
  }

  /**
   * Lists both fields, since metaDataMap also marks each of them OPTIONAL.
   */
  private static final _Fields[] optionals = {_Fields.FOREGROUND_LOCATION_UPDATES, _Fields.BACKGROUND_LOCATION_UPDATES};

  /**
   * LocationUpdates for when the application is in the foreground.
   */
  public LocationUpdates foregroundLocationUpdates; // optional
  /**
   * LocationUpdates for when the application is in the background.
   */
  public LocationUpdates backgroundLocationUpdates; // optional

  /**
   * Field identifiers of LocationConfig.
   */
  public enum _Fields implements TFieldIdEnum {
    /**
     * LocationUpdates for when the application is in the foreground.
     */
    FOREGROUND_LOCATION_UPDATES((short)1, "foregroundLocationUpdates"),
    /**
     * LocationUpdates for when the application is in the background.
     */
    BACKGROUND_LOCATION_UPDATES((short)2, "backgroundLocationUpdates");

    /**
     * Filled once from getFieldName in the static block below, so findByName matches only the
     * exact, case-sensitive names such as "foregroundLocationUpdates".
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids 1 and 2 match the field descriptors above. Any other id, for example 3, returns null
      // instead of throwing.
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
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For example, id 0 throws IllegalArgumentException with the message "Field 0 doesn't
      // exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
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

  /**
   * Set once in the static block below and read-only afterwards, with one entry per field in
   * declaration order.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.FOREGROUND_LOCATION_UPDATES, new FieldMetaData("foregroundLocationUpdates", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, LocationUpdates.class)));
    tmpMap.put(_Fields.BACKGROUND_LOCATION_UPDATES, new FieldMetaData("backgroundLocationUpdates", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, LocationUpdates.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this map globally under LocationConfig.class, so code holding only the class can
    // look up its field descriptions.
    FieldMetaData.addStructMetaDataMap(LocationConfig.class, metaDataMap);
  }

  /**
   * Both fields start null, so a new instance has no field set.
   */
  public LocationConfig() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LocationConfig(LocationConfig other) {
    // Only set fields are copied, each through LocationUpdates' copy constructor, so the copy
    // never shares those sub-struct references with other. Unset fields stay null, and a null
    // other throws a NullPointerException.
    if (other.isSetForegroundLocationUpdates()) {
      this.foregroundLocationUpdates = new LocationUpdates(other.foregroundLocationUpdates);
    }
    if (other.isSetBackgroundLocationUpdates()) {
      this.backgroundLocationUpdates = new LocationUpdates(other.backgroundLocationUpdates);
    }
  }

  /**
   * Has the same effect as the copy constructor, including that unset fields remain unset.
   */
  public LocationConfig deepCopy() {
    return new LocationConfig(this);
  }

  @Override
  public void clear() {
    // Setting both fields to null is all that is needed to unset them, because presence is tested
    // by non-null.
    this.foregroundLocationUpdates = null;
    this.backgroundLocationUpdates = null;
  }

  /**
   * LocationUpdates for when the application is in the foreground.
   */
  public LocationUpdates getForegroundLocationUpdates() {
    return this.foregroundLocationUpdates;
  }

  /**
   * LocationUpdates for when the application is in the foreground.
   */
  public LocationConfig setForegroundLocationUpdates(LocationUpdates foregroundLocationUpdates) {
    // Stores the reference without copying it, so later changes to the argument show through this
    // struct. Passing null leaves the field unset, and returning this allows chained calls.
    this.foregroundLocationUpdates = foregroundLocationUpdates;
    return this;
  }

  public void unsetForegroundLocationUpdates() {
    this.foregroundLocationUpdates = null;
  }

  /** Returns true if field foregroundLocationUpdates is set (has been assigned a value) and false otherwise */
  public boolean isSetForegroundLocationUpdates() {
    return this.foregroundLocationUpdates != null;
  }

  /**
   * Passing false unsets the field. Passing true does nothing, because there is no separate flag
   * and only a non-null value can mark the field set.
   */
  public void setForegroundLocationUpdatesIsSet(boolean __value) {
    if (!__value) {
      this.foregroundLocationUpdates = null;
    }
  }

  /**
   * LocationUpdates for when the application is in the background.
   */
  public LocationUpdates getBackgroundLocationUpdates() {
    return this.backgroundLocationUpdates;
  }

  /**
   * LocationUpdates for when the application is in the background.
   */
  public LocationConfig setBackgroundLocationUpdates(LocationUpdates backgroundLocationUpdates) {
    this.backgroundLocationUpdates = backgroundLocationUpdates;
    return this;
  }

  public void unsetBackgroundLocationUpdates() {
    this.backgroundLocationUpdates = null;
  }

  /** Returns true if field backgroundLocationUpdates is set (has been assigned a value) and false otherwise */
  public boolean isSetBackgroundLocationUpdates() {
    return this.backgroundLocationUpdates != null;
  }

  public void setBackgroundLocationUpdatesIsSet(boolean __value) {
    if (!__value) {
      this.backgroundLocationUpdates = null;
    }
  }

  /**
   * A null value unsets the field. Any other value is cast to LocationUpdates, so an object of
   * another type throws a ClassCastException.
   */
  @SuppressWarnings("unchecked") public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case FOREGROUND_LOCATION_UPDATES:
      if (value == null) {
        unsetForegroundLocationUpdates();
      } else {
        setForegroundLocationUpdates((LocationUpdates)value);
      }
      break;

    case BACKGROUND_LOCATION_UPDATES:
      if (value == null) {
        unsetBackgroundLocationUpdates();
      } else {
        setBackgroundLocationUpdates((LocationUpdates)value);
      }
      break;

    }
  }

  /**
   * An unset field returns null. A null field argument makes the switch itself throw a
   * NullPointerException.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case FOREGROUND_LOCATION_UPDATES:
      return getForegroundLocationUpdates();

    case BACKGROUND_LOCATION_UPDATES:
      return getBackgroundLocationUpdates();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // This check turns a null argument into an IllegalArgumentException before the switch can
    // throw a NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case FOREGROUND_LOCATION_UPDATES:
      return isSetForegroundLocationUpdates();
    case BACKGROUND_LOCATION_UPDATES:
      return isSetBackgroundLocationUpdates();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LocationConfig)
      return this.equals((LocationConfig)that);
    return false;
  }

  /**
   * Each field is checked pairwise. Two unset fields count as equal, a field set on only one side
   * makes the result false, and when both are set the result comes from LocationUpdates.equals.
   */
  public boolean equals(LocationConfig that) {
    if (that == null)
      return false;

    boolean this_present_foregroundLocationUpdates = true && this.isSetForegroundLocationUpdates();
    boolean that_present_foregroundLocationUpdates = true && that.isSetForegroundLocationUpdates();
    if (this_present_foregroundLocationUpdates || that_present_foregroundLocationUpdates) {
      if (!(this_present_foregroundLocationUpdates && that_present_foregroundLocationUpdates))
        return false;
      if (!this.foregroundLocationUpdates.equals(that.foregroundLocationUpdates))
        return false;
    }

    boolean this_present_backgroundLocationUpdates = true && this.isSetBackgroundLocationUpdates();
    boolean that_present_backgroundLocationUpdates = true && that.isSetBackgroundLocationUpdates();
    if (this_present_backgroundLocationUpdates || that_present_backgroundLocationUpdates) {
      if (!(this_present_backgroundLocationUpdates && that_present_backgroundLocationUpdates))
        return false;
      if (!this.backgroundLocationUpdates.equals(that.backgroundLocationUpdates))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Each field adds its presence flag, followed by its value only when set. With both unset the
    // list is [false, false], so unset fields add nothing beyond the flag, which keeps hashCode
    // consistent with equals.
    List<Object> list = new ArrayList<Object>();

    boolean present_foregroundLocationUpdates = true && (isSetForegroundLocationUpdates());
    list.add(present_foregroundLocationUpdates);
    if (present_foregroundLocationUpdates)
      list.add(foregroundLocationUpdates);

    boolean present_backgroundLocationUpdates = true && (isSetBackgroundLocationUpdates());
    list.add(present_backgroundLocationUpdates);
    if (present_backgroundLocationUpdates)
      list.add(backgroundLocationUpdates);

    return list.hashCode();
  }

  @Override
  public int compareTo(LocationConfig other) {
    // Objects of different runtime classes are ordered by class name.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Presence is compared first. Boolean ordering puts unset (false) before set (true), so a
    // struct lacking the foreground field sorts before one that has it, whatever the background
    // field holds.
    lastComparison = Boolean.valueOf(isSetForegroundLocationUpdates()).compareTo(other.isSetForegroundLocationUpdates());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetForegroundLocationUpdates()) {
      // Runs only when both sides are set, since the presence comparison has already returned when
      // they differ. The values themselves are compared through TBaseHelper.
      lastComparison = TBaseHelper.compareTo(this.foregroundLocationUpdates, other.foregroundLocationUpdates);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // The background field is reached only when the foreground fields tie, making foreground the
    // primary sort key.
    lastComparison = Boolean.valueOf(isSetBackgroundLocationUpdates()).compareTo(other.isSetBackgroundLocationUpdates());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBackgroundLocationUpdates()) {
      lastComparison = TBaseHelper.compareTo(this.backgroundLocationUpdates, other.backgroundLocationUpdates);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Fills this instance in place from the protocol; the schemes lookup decides how the bytes are
    // decoded.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Unset fields are left out, and the first flag adds ", " only between fields that are
    // present. If only the background field is set, the output is
    // "LocationConfig(backgroundLocationUpdates:...)".
    StringBuilder sb = new StringBuilder("LocationConfig(");
    boolean first = true;

    if (isSetForegroundLocationUpdates()) {
      sb.append("foregroundLocationUpdates:");
      if (this.foregroundLocationUpdates == null) {
        sb.append("null");
      } else {
        sb.append(this.foregroundLocationUpdates);
      }
      first = false;
    }
    if (isSetBackgroundLocationUpdates()) {
      if (!first) sb.append(", ");
      sb.append("backgroundLocationUpdates:");
      if (this.backgroundLocationUpdates == null) {
        sb.append("null");
      } else {
        sb.append(this.backgroundLocationUpdates);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * This struct has no required fields of its own, so validation only passes down to whichever
   * sub-structs are set.
   */
  public void validate() throws TException {
    // check for sub-struct validity
    if (foregroundLocationUpdates != null) {
      foregroundLocationUpdates.validate();
    }
    if (backgroundLocationUpdates != null) {
      backgroundLocationUpdates.validate();
    }
  }

  /**
   * Java serialization writes the struct as compact-protocol bytes on the object stream, and a
   * TException is rethrown wrapped in an IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Reads back the compact-protocol form written by writeObject, so both methods must keep using
   * the same protocol.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
