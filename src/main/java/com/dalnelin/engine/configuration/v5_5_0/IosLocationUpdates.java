/*
 * Holds a record of four optional location-update settings (a poll rate in seconds, two boolean
 * switches, and a minimum location delta in meters) and converts it to and from Apache Thrift
 * protocols. Each primitive field has a presence bit in one shared byte. Setters, unset methods,
 * equals, hashCode, compareTo, toString and both wire schemes all read or write that bit, so a
 * value counts only while its bit is on. read and write pick a nested scheme by the protocol's
 * scheme class. The standard scheme writes self-describing fields ended by a stop marker. The
 * tuple scheme writes a 4-bit presence mask followed by the present values in field-id order. Java
 * serialization is routed through the compact protocol.
 */
package com.dalnelin.engine.configuration.v5_5_0;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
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
 * A primitive field cannot be null, so "not provided" is tracked by a bit in __isset_bitfield
 * rather than by the field's value; a field whose bit is off is left out of equality, hashing,
 * ordering, printing and output.
 */
@SuppressWarnings("all") public class IosLocationUpdates implements Serializable, Cloneable, Comparable<IosLocationUpdates>, TBase<IosLocationUpdates, IosLocationUpdates._Fields> {
  static final TStruct STRUCT_DESC = new TStruct("IosLocationUpdates");

  /**
   * Field ids 1 to 4 and their wire types here must match the _Fields constants and the id cases
   * in the standard scheme's read switch, or a written field would be skipped when read back.
   */
  static final TField POLL_RATE_SECONDS_FIELD_DESC = new TField("pollRateSeconds", TType.I16, (short)1);
  static final TField USE_SIGNIFICANT_CHANGES_FIELD_DESC = new TField("useSignificantChanges", TType.BOOL, (short)2);
  static final TField USE_VISITS_FIELD_DESC = new TField("useVisits", TType.BOOL, (short)3);
  static final TField MIN_LOCATION_DELTA_METERS_FIELD_DESC = new TField("minLocationDeltaMeters", TType.I16, (short)4);

  /**
   * Assigning these public fields directly does not turn on their presence bits, so both write
   * schemes would leave such a value out; use the setters to make a value count.
   */
  public short pollRateSeconds; // optional
  public boolean useSignificantChanges; // optional
  public boolean useVisits; // optional
  public short minLocationDeltaMeters; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  @SuppressWarnings("all") public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs a field id with a field name; findByThriftId and the byName map are both
     * keyed on these pairs.
     */
    POLL_RATE_SECONDS((short)1, "pollRateSeconds"),
    USE_SIGNIFICANT_CHANGES((short)2, "useSignificantChanges"),
    USE_VISITS((short)3, "useVisits"),
    MIN_LOCATION_DELTA_METERS((short)4, "minLocationDeltaMeters");

    /**
     * Filled once by the static block below from every constant's field name, so findByName needs
     * no switch; an unknown name yields null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /** Find the _Fields constant that matches fieldId, or null if its not found. */
    public static _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 4 returns null, and fieldForId passes that null straight to its
      // caller.
      switch(fieldId) {
        case 1: // POLL_RATE_SECONDS
          return POLL_RATE_SECONDS;
        case 2: // USE_SIGNIFICANT_CHANGES
          return USE_SIGNIFICANT_CHANGES;
        case 3: // USE_VISITS
          return USE_VISITS;
        case 4: // MIN_LOCATION_DELTA_METERS
          return MIN_LOCATION_DELTA_METERS;
        default:
          return null;
      }
    }

    /** Find the _Fields constant that matches fieldId, throwing an exception if it is not found. */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For callers that treat an unknown id as an error, e.g. an id of 7 throws with "Field 7
      // doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /** Find the _Fields constant that matches name, or null if its not found. */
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

  // isset id assignments
  private static final int __POLLRATESECONDS_ISSET_ID = 0;
  /**
   * Bit positions 0 to 3 inside the one-byte __isset_bitfield. For example, setting only
   * pollRateSeconds and useVisits turns on bits 0 and 2, so the byte holds 5.
   */
  private static final int __USESIGNIFICANTCHANGES_ISSET_ID = 1;
  private static final int __USEVISITS_ISSET_ID = 2;
  private static final int __MINLOCATIONDELTAMETERS_ISSET_ID = 3;
  /**
   * Starts at 0, so a new instance reports every field as unset.
   */
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.POLL_RATE_SECONDS,_Fields.USE_SIGNIFICANT_CHANGES,_Fields.USE_VISITS,_Fields.MIN_LOCATION_DELTA_METERS};
  /**
   * Describes every field as OPTIONAL with its wire type, wrapped unmodifiable after the anonymous
   * EnumMap's initializer fills it.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap = Collections.unmodifiableMap(new EnumMap<_Fields, FieldMetaData>(_Fields.class) {{
    put(_Fields.POLL_RATE_SECONDS, new FieldMetaData("pollRateSeconds", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    put(_Fields.USE_SIGNIFICANT_CHANGES, new FieldMetaData("useSignificantChanges", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    put(_Fields.USE_VISITS, new FieldMetaData("useVisits", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    put(_Fields.MIN_LOCATION_DELTA_METERS, new FieldMetaData("minLocationDeltaMeters", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
  }});

  static {
    // Registers the map under this class so code holding only the class can look up its field
    // metadata.
    FieldMetaData.addStructMetaDataMap(IosLocationUpdates.class, metaDataMap);
  }

  /**
   * All fields start unset with values 0 or false.
   */
  public IosLocationUpdates() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public IosLocationUpdates(IosLocationUpdates other) {
    // The presence byte is copied along with the values, so the copy reports the same set fields;
    // every field is a primitive, so field assignment is a full copy.
    __isset_bitfield = other.__isset_bitfield;
    this.pollRateSeconds = other.pollRateSeconds;
    this.useSignificantChanges = other.useSignificantChanges;
    this.useVisits = other.useVisits;
    this.minLocationDeltaMeters = other.minLocationDeltaMeters;
  }

  public IosLocationUpdates deepCopy() {
    return new IosLocationUpdates(this);
  }

  @Override
  public void clear() {
    // Each bit is cleared and each value reset to its default, so a cleared instance equals a
    // freshly constructed one.
    setPollRateSecondsIsSet(false);
    this.pollRateSeconds = 0;
    setUseSignificantChangesIsSet(false);
    this.useSignificantChanges = false;
    setUseVisitsIsSet(false);
    this.useVisits = false;
    setMinLocationDeltaMetersIsSet(false);
    this.minLocationDeltaMeters = 0;
  }

  public short getPollRateSeconds() {
    return this.pollRateSeconds;
  }

  /**
   * Returns this for chaining, e.g. new
   * IosLocationUpdates().setPollRateSeconds((short)30).setUseVisits(true) leaves bits 0 and 2 on.
   */
  public IosLocationUpdates setPollRateSeconds(short pollRateSeconds) {
    this.pollRateSeconds = pollRateSeconds;
    setPollRateSecondsIsSet(true);
    return this;
  }

  public void unsetPollRateSeconds() {
    // Only the bit is cleared; the stored value stays, so getPollRateSeconds still returns it, but
    // writes, equals and toString now ignore it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID);
  }

  /** Returns true if field pollRateSeconds is set (has been assigned a value) and false otherwise */
  public boolean isSetPollRateSeconds() {
    // Presence comes only from the bit, not from whether the value differs from 0.
    return EncodingUtils.testBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID);
  }

  public void setPollRateSecondsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID, value);
  }

  /**
   * Returns the stored value whether or not the field is set; check isSetUseSignificantChanges to
   * tell false-by-default from an explicit false.
   */
  public boolean isUseSignificantChanges() {
    return this.useSignificantChanges;
  }

  public IosLocationUpdates setUseSignificantChanges(boolean useSignificantChanges) {
    this.useSignificantChanges = useSignificantChanges;
    setUseSignificantChangesIsSet(true);
    return this;
  }

  public void unsetUseSignificantChanges() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __USESIGNIFICANTCHANGES_ISSET_ID);
  }

  /** Returns true if field useSignificantChanges is set (has been assigned a value) and false otherwise */
  public boolean isSetUseSignificantChanges() {
    return EncodingUtils.testBit(__isset_bitfield, __USESIGNIFICANTCHANGES_ISSET_ID);
  }

  public void setUseSignificantChangesIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __USESIGNIFICANTCHANGES_ISSET_ID, value);
  }

  public boolean isUseVisits() {
    return this.useVisits;
  }

  public IosLocationUpdates setUseVisits(boolean useVisits) {
    this.useVisits = useVisits;
    setUseVisitsIsSet(true);
    return this;
  }

  /**
   * Like the other unset methods, this leaves the stored boolean in place and clears only bit 2.
   */
  public void unsetUseVisits() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __USEVISITS_ISSET_ID);
  }

  /** Returns true if field useVisits is set (has been assigned a value) and false otherwise */
  public boolean isSetUseVisits() {
    return EncodingUtils.testBit(__isset_bitfield, __USEVISITS_ISSET_ID);
  }

  public void setUseVisitsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __USEVISITS_ISSET_ID, value);
  }

  public short getMinLocationDeltaMeters() {
    return this.minLocationDeltaMeters;
  }

  /**
   * Any short is accepted, including negatives and 0; an explicit 0 still counts as set and is
   * written out.
   */
  public IosLocationUpdates setMinLocationDeltaMeters(short minLocationDeltaMeters) {
    this.minLocationDeltaMeters = minLocationDeltaMeters;
    setMinLocationDeltaMetersIsSet(true);
    return this;
  }

  public void unsetMinLocationDeltaMeters() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID);
  }

  /** Returns true if field minLocationDeltaMeters is set (has been assigned a value) and false otherwise */
  public boolean isSetMinLocationDeltaMeters() {
    return EncodingUtils.testBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID);
  }

  public void setMinLocationDeltaMetersIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value must be the matching boxed type, e.g.
   * passing an Integer for POLL_RATE_SECONDS fails the cast to Short with ClassCastException. A
   * null field fails at the enum switch with NullPointerException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case POLL_RATE_SECONDS:
      if (value == null) {
        unsetPollRateSeconds();
      } else {
        setPollRateSeconds((Short)value);
      }
      break;

    case USE_SIGNIFICANT_CHANGES:
      if (value == null) {
        unsetUseSignificantChanges();
      } else {
        setUseSignificantChanges((Boolean)value);
      }
      break;

    case USE_VISITS:
      if (value == null) {
        unsetUseVisits();
      } else {
        setUseVisits((Boolean)value);
      }
      break;

    case MIN_LOCATION_DELTA_METERS:
      if (value == null) {
        unsetMinLocationDeltaMeters();
      } else {
        setMinLocationDeltaMeters((Short)value);
      }
      break;

    }
  }

  /**
   * Returns the boxed stored value even for an unset field, e.g. 0 for an unset pollRateSeconds,
   * so pair it with isSet to know whether the value was provided.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case POLL_RATE_SECONDS:
      return Short.valueOf(getPollRateSeconds());

    case USE_SIGNIFICANT_CHANGES:
      return Boolean.valueOf(isUseSignificantChanges());

    case USE_VISITS:
      return Boolean.valueOf(isUseVisits());

    case MIN_LOCATION_DELTA_METERS:
      return Short.valueOf(getMinLocationDeltaMeters());

    }
    // Reached only if the switch matches no case.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects a null field with IllegalArgumentException rather than letting the switch fail.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case POLL_RATE_SECONDS:
      return isSetPollRateSeconds();
    case USE_SIGNIFICANT_CHANGES:
      return isSetUseSignificantChanges();
    case USE_VISITS:
      return isSetUseVisits();
    case MIN_LOCATION_DELTA_METERS:
      return isSetMinLocationDeltaMeters();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Only instances of this type can compare equal; anything else, including null, gives false.
    if (that instanceof IosLocationUpdates)
      return this.equals((IosLocationUpdates)that);
    return false;
  }

  /**
   * For each field: if neither side has it set, the stored values are ignored; if only one side
   * has it set, the result is false; if both do, the values must match. For example, two instances
   * with pollRateSeconds unset but holding 30 and 0 are still equal.
   */
  public boolean equals(IosLocationUpdates that) {
    if (that == null)
      return false;

    boolean this_present_pollRateSeconds = true && this.isSetPollRateSeconds();
    boolean that_present_pollRateSeconds = true && that.isSetPollRateSeconds();
    if (this_present_pollRateSeconds || that_present_pollRateSeconds) {
      if (!(this_present_pollRateSeconds && that_present_pollRateSeconds))
        return false;
      if (this.pollRateSeconds != that.pollRateSeconds)
        return false;
    }

    boolean this_present_useSignificantChanges = true && this.isSetUseSignificantChanges();
    boolean that_present_useSignificantChanges = true && that.isSetUseSignificantChanges();
    if (this_present_useSignificantChanges || that_present_useSignificantChanges) {
      if (!(this_present_useSignificantChanges && that_present_useSignificantChanges))
        return false;
      if (this.useSignificantChanges != that.useSignificantChanges)
        return false;
    }

    boolean this_present_useVisits = true && this.isSetUseVisits();
    boolean that_present_useVisits = true && that.isSetUseVisits();
    if (this_present_useVisits || that_present_useVisits) {
      if (!(this_present_useVisits && that_present_useVisits))
        return false;
      if (this.useVisits != that.useVisits)
        return false;
    }

    boolean this_present_minLocationDeltaMeters = true && this.isSetMinLocationDeltaMeters();
    boolean that_present_minLocationDeltaMeters = true && that.isSetMinLocationDeltaMeters();
    if (this_present_minLocationDeltaMeters || that_present_minLocationDeltaMeters) {
      if (!(this_present_minLocationDeltaMeters && that_present_minLocationDeltaMeters))
        return false;
      if (this.minLocationDeltaMeters != that.minLocationDeltaMeters)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list holding, for each field in id order, its presence flag and then its value only
    // when set. Unset values never reach the hash, which keeps it consistent with equals. For
    // example, with only useVisits set to true the list is [false, false, true, true, false].
    List<Object> list = new ArrayList<Object>();

    boolean present_pollRateSeconds = true && (isSetPollRateSeconds());
    list.add(present_pollRateSeconds);
    if (present_pollRateSeconds)
      list.add(pollRateSeconds);

    boolean present_useSignificantChanges = true && (isSetUseSignificantChanges());
    list.add(present_useSignificantChanges);
    if (present_useSignificantChanges)
      list.add(useSignificantChanges);

    boolean present_useVisits = true && (isSetUseVisits());
    list.add(present_useVisits);
    if (present_useVisits)
      list.add(useVisits);

    boolean present_minLocationDeltaMeters = true && (isSetMinLocationDeltaMeters());
    list.add(present_minLocationDeltaMeters);
    if (present_minLocationDeltaMeters)
      list.add(minLocationDeltaMeters);

    return list.hashCode();
  }

  /**
   * Instances of different classes order by class name. Otherwise fields are compared in id order,
   * with presence first and then value, and the first difference decides.
   */
  @Override
  public int compareTo(IosLocationUpdates other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts unset before set, so an instance without pollRateSeconds sorts before
    // one that has it, whatever the values.
    lastComparison = Boolean.valueOf(isSetPollRateSeconds()).compareTo(other.isSetPollRateSeconds());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when this side is set; the presence check above has already ensured
    // the other side is set too.
    if (isSetPollRateSeconds()) {
      lastComparison = TBaseHelper.compareTo(this.pollRateSeconds, other.pollRateSeconds);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUseSignificantChanges()).compareTo(other.isSetUseSignificantChanges());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUseSignificantChanges()) {
      lastComparison = TBaseHelper.compareTo(this.useSignificantChanges, other.useSignificantChanges);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUseVisits()).compareTo(other.isSetUseVisits());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUseVisits()) {
      lastComparison = TBaseHelper.compareTo(this.useVisits, other.useVisits);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMinLocationDeltaMeters()).compareTo(other.isSetMinLocationDeltaMeters());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMinLocationDeltaMeters()) {
      lastComparison = TBaseHelper.compareTo(this.minLocationDeltaMeters, other.minLocationDeltaMeters);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for ids outside 1 to 4, as findByThriftId does.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol reports its scheme class, StandardScheme or TupleScheme, and a fresh scheme
    // from the matching factory in schemes does the work.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only set fields, with the first flag adding ", " before every field after the first.
    // For example, useVisits true and minLocationDeltaMeters 50 print as
    // IosLocationUpdates(useVisits:true, minLocationDeltaMeters:50); with nothing set the result
    // is IosLocationUpdates().
    StringBuilder sb = new StringBuilder("IosLocationUpdates(");
    boolean first = true;

    if (isSetPollRateSeconds()) {
      sb.append("pollRateSeconds:");
      sb.append(this.pollRateSeconds);
      first = false;
    }
    if (isSetUseSignificantChanges()) {
      if (!first) sb.append(", ");
      sb.append("useSignificantChanges:");
      sb.append(this.useSignificantChanges);
      first = false;
    }
    if (isSetUseVisits()) {
      if (!first) sb.append(", ");
      sb.append("useVisits:");
      sb.append(this.useVisits);
      first = false;
    }
    if (isSetMinLocationDeltaMeters()) {
      if (!first) sb.append(", ");
      sb.append("minLocationDeltaMeters:");
      // first is not updated here because no field follows this one.
      sb.append(this.minLocationDeltaMeters);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field is optional, so this never throws; both schemes still call it around reading and
   * writing.
   */
  public void validate() throws TException {
    // no required fields to check
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization writes this struct in the Thrift compact encoding over the object
      // stream; a TException is wrapped in an IOException, as the serialization contract allows
      // only that type.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // deserialization skips field initializers, so reset the isset flags first
      __isset_bitfield = 0;
      // Fields missing from the stream keep the reset bits and so come back unset.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Maps each scheme class to its factory; filled once at class load. The factories create a new
   * scheme object on every call.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new IosLocationUpdatesStandardSchemeFactory());
    schemes.put(TupleScheme.class, new IosLocationUpdatesTupleSchemeFactory());
  }

  private static class IosLocationUpdatesStandardSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    @Override
    public IosLocationUpdatesStandardScheme getScheme() {
      return new IosLocationUpdatesStandardScheme();
    }
  }

  /**
   * Writes each field with its id and type header and reads until a stop marker, so readers
   * tolerate fields they don't know and fields in any order.
   */
  private static class IosLocationUpdatesStandardScheme extends org.apache.thrift.scheme.StandardScheme<IosLocationUpdates> {

    @Override
    public void read(org.apache.thrift.protocol.TProtocol iprot, IosLocationUpdates struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      // Loops one field at a time until the STOP field written by write ends the struct.
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // A known id with an unexpected wire type is skipped, as is any unknown id, so the value
        // is discarded and that field's bit stays as it was.
        switch (schemeField.id) {
          case 1: // POLL_RATE_SECONDS
            if (schemeField.type == org.apache.thrift.protocol.TType.I16) {
              // Reading sets the value and its bit together. read never clears bits first, so a
              // field missing from the input keeps whatever the target struct already held.
              struct.pollRateSeconds = iprot.readI16();
              struct.setPollRateSecondsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // USE_SIGNIFICANT_CHANGES
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.useSignificantChanges = iprot.readBool();
              struct.setUseSignificantChangesIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // USE_VISITS
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.useVisits = iprot.readBool();
              struct.setUseVisitsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // MIN_LOCATION_DELTA_METERS
            if (schemeField.type == org.apache.thrift.protocol.TType.I16) {
              struct.minLocationDeltaMeters = iprot.readI16();
              struct.setMinLocationDeltaMetersIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Called after every field, including skipped ones, to keep the protocol's field framing
        // balanced.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      struct.validate();
    }

    @Override
    public void write(org.apache.thrift.protocol.TProtocol oprot, IosLocationUpdates struct) throws org.apache.thrift.TException {
      // Runs before anything is written, so a failed check would leave the output untouched.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only set fields are written, so an unset field is simply absent and a reader leaves it
      // unset.
      if (struct.isSetPollRateSeconds()) {
        oprot.writeFieldBegin(POLL_RATE_SECONDS_FIELD_DESC);
        oprot.writeI16(struct.pollRateSeconds);
        oprot.writeFieldEnd();
      }
      if (struct.isSetUseSignificantChanges()) {
        oprot.writeFieldBegin(USE_SIGNIFICANT_CHANGES_FIELD_DESC);
        oprot.writeBool(struct.useSignificantChanges);
        oprot.writeFieldEnd();
      }
      if (struct.isSetUseVisits()) {
        oprot.writeFieldBegin(USE_VISITS_FIELD_DESC);
        oprot.writeBool(struct.useVisits);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        oprot.writeFieldBegin(MIN_LOCATION_DELTA_METERS_FIELD_DESC);
        oprot.writeI16(struct.minLocationDeltaMeters);
        oprot.writeFieldEnd();
      }
      // Writes the stop marker that ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class IosLocationUpdatesTupleSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    @Override
    public IosLocationUpdatesTupleScheme getScheme() {
      return new IosLocationUpdatesTupleScheme();
    }
  }

  /**
   * Writes no field headers: a 4-bit presence mask comes first, then the present values in fixed
   * id order. Reader and writer must therefore share this exact field list and order.
   */
  private static class IosLocationUpdatesTupleScheme extends org.apache.thrift.scheme.TupleScheme<IosLocationUpdates> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, IosLocationUpdates struct) throws org.apache.thrift.TException {
      // Casting requires a TTupleProtocol; any other protocol fails here with ClassCastException.
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Mask bit positions 0 to 3 follow the field ids. For example, with pollRateSeconds and
      // minLocationDeltaMeters set, bits 0 and 3 go out, followed by two i16 values.
      java.util.BitSet optionals = new java.util.BitSet();
      if (struct.isSetPollRateSeconds()) {
        optionals.set(0);
      }
      if (struct.isSetUseSignificantChanges()) {
        optionals.set(1);
      }
      if (struct.isSetUseVisits()) {
        optionals.set(2);
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        optionals.set(3);
      }
      // The width of 4 must match the readBitSet(4) call on the reading side.
      oprot.writeBitSet(optionals, 4);
      // Values follow in the same order as the mask bits, and only for set fields, so nothing
      // marks where one value ends apart from the order.
      if (struct.isSetPollRateSeconds()) {
        oprot.writeI16(struct.pollRateSeconds);
      }
      if (struct.isSetUseSignificantChanges()) {
        oprot.writeBool(struct.useSignificantChanges);
      }
      if (struct.isSetUseVisits()) {
        oprot.writeBool(struct.useVisits);
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        oprot.writeI16(struct.minLocationDeltaMeters);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, IosLocationUpdates struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Reads the same 4-bit mask, then reads each value only if its bit is on, in the order it
      // was written; mask bits that are off leave those fields untouched in the struct.
      java.util.BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.pollRateSeconds = iprot.readI16();
        struct.setPollRateSecondsIsSet(true);
      }
      if (incoming.get(1)) {
        struct.useSignificantChanges = iprot.readBool();
        struct.setUseSignificantChangesIsSet(true);
      }
      if (incoming.get(2)) {
        struct.useVisits = iprot.readBool();
        struct.setUseVisitsIsSet(true);
      }
      if (incoming.get(3)) {
        struct.minLocationDeltaMeters = iprot.readI16();
        struct.setMinLocationDeltaMetersIsSet(true);
      }
    }
  }

}
