/*
 * Holds four optional location-update settings (a poll interval, a request priority from
 * AndroidLocationRequestPriority, a minimum movement distance and a maximum update interval) and
 * converts them to and from Thrift's standard and tuple encodings. Presence is tracked apart from
 * the value: the three short fields use bits in one shared byte, while priority counts as present
 * when it is non-null. equals, hashCode, compareTo, toString and both writers all go by that
 * presence rather than by the raw value. read and write choose a scheme from the static schemes
 * map by the class the protocol reports, and Java serialization is routed through the compact
 * protocol.
 */
package com.dalnelin.engine.configuration.v5_5_0;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class AndroidLocationUpdates implements Serializable, Cloneable, Comparable<AndroidLocationUpdates>, TBase<AndroidLocationUpdates, AndroidLocationUpdates._Fields> {
  static final TStruct STRUCT_DESC = new TStruct("AndroidLocationUpdates");

  /**
   * Field ids 1 to 4 and wire types are what the standard scheme writes and matches on when
   * reading; priority travels as I32 because the enum is sent as its integer value.
   */
  static final TField POLL_RATE_SECONDS_FIELD_DESC = new TField("pollRateSeconds", TType.I16, (short)1);
  static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short)2);
  static final TField MIN_LOCATION_DELTA_METERS_FIELD_DESC = new TField("minLocationDeltaMeters", TType.I16, (short)3);
  static final TField MAX_UPDATE_RATE_SECONDS_FIELD_DESC = new TField("maxUpdateRateSeconds", TType.I16, (short)4);

  /**
   * Keyed by the scheme class a protocol reports from getScheme(); read and write look up the
   * factory here, so only protocols reporting one of these two classes can be handled.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new AndroidLocationUpdatesStandardSchemeFactory());
    schemes.put(TupleScheme.class, new AndroidLocationUpdatesTupleSchemeFactory());
  }

  /**
   * Public and writable directly, but assigning this field does not set its presence bit; only the
   * setter, setFieldValue or a reader marks it as present.
   */
  public short pollRateSeconds;
  /**
   * 
   * @see AndroidLocationRequestPriority
   */
  public AndroidLocationRequestPriority priority;
  public short minLocationDeltaMeters;
  public short maxUpdateRateSeconds;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    POLL_RATE_SECONDS((short)1, "pollRateSeconds"),
    /**
     * 
     * @see AndroidLocationRequestPriority
     */
    PRIORITY((short)2, "priority"),
    MIN_LOCATION_DELTA_METERS((short)3, "minLocationDeltaMeters"),
    MAX_UPDATE_RATE_SECONDS((short)4, "maxUpdateRateSeconds");

    /**
     * Filled once when the enum class is initialized, with every constant keyed by its wire name,
     * so findByName is a plain map lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if it's not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids match the numbers in the TField descriptors above; any other id, including 0 or a
      // negative one, gives null, which the standard reader handles by skipping the field.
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
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Turns an unknown id into an exception for callers that treat it as a programming error
      // rather than as data to skip.
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if it's not found.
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

  // isset id assignments
  private static final int __POLLRATESECONDS_ISSET_ID = 0;
  /**
   * Bit positions within __isset_bitfield; priority takes no bit, so the positions run 0 to 2 for
   * the three short fields.
   */
  private static final int __MINLOCATIONDELTAMETERS_ISSET_ID = 1;
  private static final int __MAXUPDATERATESECONDS_ISSET_ID = 2;
  /**
   * Example: after setPollRateSeconds and setMaxUpdateRateSeconds the byte holds bits 0 and 2,
   * which is 5; clearing or setting one field leaves the other bits alone.
   */
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.POLL_RATE_SECONDS,_Fields.PRIORITY,_Fields.MIN_LOCATION_DELTA_METERS,_Fields.MAX_UPDATE_RATE_SECONDS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps the entries in _Fields order, and the finished map is wrapped read-only before
    // being shared.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.POLL_RATE_SECONDS, new FieldMetaData("pollRateSeconds", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.PRIORITY, new FieldMetaData("priority", TFieldRequirementType.OPTIONAL, 
        new EnumMetaData(TType.ENUM, AndroidLocationRequestPriority.class)));
    tmpMap.put(_Fields.MIN_LOCATION_DELTA_METERS, new FieldMetaData("minLocationDeltaMeters", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.MAX_UPDATE_RATE_SECONDS, new FieldMetaData("maxUpdateRateSeconds", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in Thrift's global metadata registry so it can be looked
    // up by struct class.
    FieldMetaData.addStructMetaDataMap(AndroidLocationUpdates.class, metaDataMap);
  }

  public AndroidLocationUpdates() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public AndroidLocationUpdates(AndroidLocationUpdates other) {
    // Copying the whole byte carries over the presence of all three short fields at once, so the
    // copy reports the same fields as set.
    __isset_bitfield = other.__isset_bitfield;
    this.pollRateSeconds = other.pollRateSeconds;
    // Enum constants are shared singletons, so copying the reference is enough; an unset priority
    // stays null in the copy.
    if (other.isSetPriority()) {
      this.priority = other.priority;
    }
    this.minLocationDeltaMeters = other.minLocationDeltaMeters;
    this.maxUpdateRateSeconds = other.maxUpdateRateSeconds;
  }

  public AndroidLocationUpdates deepCopy() {
    return new AndroidLocationUpdates(this);
  }

  @Override
  public void clear() {
    // Each short field has its bit cleared and its value zeroed, so getters return 0 afterwards;
    // priority is reset by nulling it.
    setPollRateSecondsIsSet(false);
    this.pollRateSeconds = 0;
    this.priority = null;
    setMinLocationDeltaMetersIsSet(false);
    this.minLocationDeltaMeters = 0;
    setMaxUpdateRateSecondsIsSet(false);
    this.maxUpdateRateSeconds = 0;
  }

  public short getPollRateSeconds() {
    return this.pollRateSeconds;
  }

  public AndroidLocationUpdates setPollRateSeconds(short pollRateSeconds) {
    this.pollRateSeconds = pollRateSeconds;
    // The setter both stores the value and marks it present; storing 0 this way still counts as
    // set and will be written out.
    setPollRateSecondsIsSet(true);
    return this;
  }

  public void unsetPollRateSeconds() {
    // Only the presence bit is cleared; the old value stays in the field and getPollRateSeconds
    // still returns it, but writers, equals and hashCode ignore it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID);
  }

  /** Returns true if field pollRateSeconds is set (has been assigned a value) and false otherwise */
  public boolean isSetPollRateSeconds() {
    return EncodingUtils.testBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID);
  }

  public void setPollRateSecondsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __POLLRATESECONDS_ISSET_ID, value);
  }

  /**
   * 
   * @see AndroidLocationRequestPriority
   */
  public AndroidLocationRequestPriority getPriority() {
    return this.priority;
  }

  /**
   * 
   * @see AndroidLocationRequestPriority
   */
  public AndroidLocationUpdates setPriority(AndroidLocationRequestPriority priority) {
    // Passing null here has the same effect as unsetPriority.
    this.priority = priority;
    return this;
  }

  public void unsetPriority() {
    this.priority = null;
  }

  /** Returns true if field priority is set (has been assigned a value) and false otherwise */
  public boolean isSetPriority() {
    return this.priority != null;
  }

  /**
   * Passing true does nothing, because presence of priority follows from the reference being
   * non-null; only false has an effect, clearing the value.
   */
  public void setPriorityIsSet(boolean value) {
    if (!value) {
      this.priority = null;
    }
  }

  public short getMinLocationDeltaMeters() {
    return this.minLocationDeltaMeters;
  }

  public AndroidLocationUpdates setMinLocationDeltaMeters(short minLocationDeltaMeters) {
    this.minLocationDeltaMeters = minLocationDeltaMeters;
    setMinLocationDeltaMetersIsSet(true);
    return this;
  }

  public void unsetMinLocationDeltaMeters() {
    // As with the other short fields, only the bit is cleared and the stored number is kept.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID);
  }

  /** Returns true if field minLocationDeltaMeters is set (has been assigned a value) and false otherwise */
  public boolean isSetMinLocationDeltaMeters() {
    return EncodingUtils.testBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID);
  }

  public void setMinLocationDeltaMetersIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MINLOCATIONDELTAMETERS_ISSET_ID, value);
  }

  public short getMaxUpdateRateSeconds() {
    return this.maxUpdateRateSeconds;
  }

  public AndroidLocationUpdates setMaxUpdateRateSeconds(short maxUpdateRateSeconds) {
    this.maxUpdateRateSeconds = maxUpdateRateSeconds;
    setMaxUpdateRateSecondsIsSet(true);
    return this;
  }

  public void unsetMaxUpdateRateSeconds() {
    // Clears the presence bit for bit position 2 without touching the stored value.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MAXUPDATERATESECONDS_ISSET_ID);
  }

  /** Returns true if field maxUpdateRateSeconds is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxUpdateRateSeconds() {
    return EncodingUtils.testBit(__isset_bitfield, __MAXUPDATERATESECONDS_ISSET_ID);
  }

  public void setMaxUpdateRateSecondsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MAXUPDATERATESECONDS_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value must be a Short for the three numeric
   * fields or an AndroidLocationRequestPriority for priority, and any other type fails with
   * ClassCastException.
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

    case PRIORITY:
      if (value == null) {
        unsetPriority();
      } else {
        setPriority((AndroidLocationRequestPriority)value);
      }
      break;

    case MIN_LOCATION_DELTA_METERS:
      if (value == null) {
        unsetMinLocationDeltaMeters();
      } else {
        setMinLocationDeltaMeters((Short)value);
      }
      break;

    case MAX_UPDATE_RATE_SECONDS:
      if (value == null) {
        unsetMaxUpdateRateSeconds();
      } else {
        setMaxUpdateRateSeconds((Short)value);
      }
      break;

    }
  }

  /**
   * Returns the current value whether or not the field is set, boxed for the short fields; an
   * unset short field yields its stored number (0 unless it was set and later unset), while an
   * unset priority yields null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case POLL_RATE_SECONDS:
      return Short.valueOf(getPollRateSeconds());

    case PRIORITY:
      return getPriority();

    case MIN_LOCATION_DELTA_METERS:
      return Short.valueOf(getMinLocationDeltaMeters());

    case MAX_UPDATE_RATE_SECONDS:
      return Short.valueOf(getMaxUpdateRateSeconds());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected before the switch so the caller gets IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case POLL_RATE_SECONDS:
      return isSetPollRateSeconds();
    case PRIORITY:
      return isSetPriority();
    case MIN_LOCATION_DELTA_METERS:
      return isSetMinLocationDeltaMeters();
    case MAX_UPDATE_RATE_SECONDS:
      return isSetMaxUpdateRateSeconds();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof AndroidLocationUpdates)
      return this.equals((AndroidLocationUpdates)that);
    return false;
  }

  /**
   * Each field is compared only when present on both sides; a field set on one side and unset on
   * the other makes the objects unequal. Example: both with pollRateSeconds unset but holding 10
   * and 20 internally still compare equal on that field.
   */
  public boolean equals(AndroidLocationUpdates that) {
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

    boolean this_present_priority = true && this.isSetPriority();
    boolean that_present_priority = true && that.isSetPriority();
    if (this_present_priority || that_present_priority) {
      if (!(this_present_priority && that_present_priority))
        return false;
      // Safe to dereference here, since both presence checks passed and a present priority is
      // non-null.
      if (!this.priority.equals(that.priority))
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

    boolean this_present_maxUpdateRateSeconds = true && this.isSetMaxUpdateRateSeconds();
    boolean that_present_maxUpdateRateSeconds = true && that.isSetMaxUpdateRateSeconds();
    if (this_present_maxUpdateRateSeconds || that_present_maxUpdateRateSeconds) {
      if (!(this_present_maxUpdateRateSeconds && that_present_maxUpdateRateSeconds))
        return false;
      if (this.maxUpdateRateSeconds != that.maxUpdateRateSeconds)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list of each field's presence flag followed by its value only when present, so
    // hashCode agrees with equals: unset fields add just false, whatever they hold.
    List<Object> list = new ArrayList<Object>();

    boolean present_pollRateSeconds = true && (isSetPollRateSeconds());
    list.add(present_pollRateSeconds);
    if (present_pollRateSeconds)
      list.add(pollRateSeconds);

    boolean present_priority = true && (isSetPriority());
    list.add(present_priority);
    // Uses the enum's wire integer rather than the enum's own hash, so the result does not depend
    // on object identity.
    if (present_priority)
      list.add(priority.getValue());

    boolean present_minLocationDeltaMeters = true && (isSetMinLocationDeltaMeters());
    list.add(present_minLocationDeltaMeters);
    if (present_minLocationDeltaMeters)
      list.add(minLocationDeltaMeters);

    boolean present_maxUpdateRateSeconds = true && (isSetMaxUpdateRateSeconds());
    list.add(present_maxUpdateRateSeconds);
    if (present_maxUpdateRateSeconds)
      list.add(maxUpdateRateSeconds);

    return list.hashCode();
  }

  @Override
  public int compareTo(AndroidLocationUpdates other) {
    // Different runtime classes are ordered by class name, so subclasses can still be sorted
    // together.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each field in id order, presence is compared first; Boolean ordering puts unset before
    // set. Example: this unset and other set gives false versus true, a negative result, and the
    // value is not consulted.
    lastComparison = Boolean.valueOf(isSetPollRateSeconds()).compareTo(other.isSetPollRateSeconds());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPollRateSeconds()) {
      lastComparison = TBaseHelper.compareTo(this.pollRateSeconds, other.pollRateSeconds);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPriority()).compareTo(other.isSetPriority());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPriority()) {
      // Enums compare by declaration order, which here matches their wire values 1 to 4.
      lastComparison = TBaseHelper.compareTo(this.priority, other.priority);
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
    lastComparison = Boolean.valueOf(isSetMaxUpdateRateSeconds()).compareTo(other.isSetMaxUpdateRateSeconds());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxUpdateRateSeconds()) {
      lastComparison = TBaseHelper.compareTo(this.maxUpdateRateSeconds, other.maxUpdateRateSeconds);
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
    // The protocol chooses the encoding; a fresh scheme object is made by the factory on each
    // call.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AndroidLocationUpdates(");
    boolean first = true;

    if (isSetPollRateSeconds()) {
      sb.append("pollRateSeconds:");
      sb.append(this.pollRateSeconds);
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:");
      if (this.priority == null) {
        sb.append("null");
      } else {
        sb.append(this.priority);
      }
      first = false;
    }
    if (isSetMinLocationDeltaMeters()) {
      if (!first) sb.append(", ");
      sb.append("minLocationDeltaMeters:");
      sb.append(this.minLocationDeltaMeters);
      first = false;
    }
    if (isSetMaxUpdateRateSeconds()) {
      if (!first) sb.append(", ");
      sb.append("maxUpdateRateSeconds:");
      sb.append(this.maxUpdateRateSeconds);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization is replaced by the compact binary encoding over the object stream; a
      // TException is wrapped so callers see only IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization does not run the default constructor, so reset the isset flags here.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Hands out a new standard scheme on each request; the scheme itself holds no state.
   */
  private static class AndroidLocationUpdatesStandardSchemeFactory implements SchemeFactory {
    public AndroidLocationUpdatesStandardScheme getScheme() {
      return new AndroidLocationUpdatesStandardScheme();
    }
  }

  private static class AndroidLocationUpdatesStandardScheme extends StandardScheme<AndroidLocationUpdates> {

    /**
     * Reads fields until a STOP marker, in any order. An id that is not known, or a known id
     * arriving with an unexpected wire type, is skipped, so data carrying extra or changed fields
     * can still be read.
     */
    public void read(TProtocol iprot, AndroidLocationUpdates struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // POLL_RATE_SECONDS
            if (schemeField.type == TType.I16) {
              struct.pollRateSeconds = iprot.readI16();
              struct.setPollRateSecondsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PRIORITY
            if (schemeField.type == TType.I32) {
              // An integer with no matching constant makes findByValue return null, and since
              // setPriorityIsSet(true) does nothing, priority then stays unset.
              struct.priority = AndroidLocationRequestPriority.findByValue(iprot.readI32());
              struct.setPriorityIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // MIN_LOCATION_DELTA_METERS
            if (schemeField.type == TType.I16) {
              struct.minLocationDeltaMeters = iprot.readI16();
              struct.setMinLocationDeltaMetersIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // MAX_UPDATE_RATE_SECONDS
            if (schemeField.type == TType.I16) {
              struct.maxUpdateRateSeconds = iprot.readI16();
              struct.setMaxUpdateRateSecondsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // readFieldEnd must follow every field, skipped or not, to keep the protocol's state in
        // step before the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    /**
     * Only present fields are written, each tagged with its id and type, followed by the STOP
     * marker that the reader's loop waits for.
     */
    public void write(TProtocol oprot, AndroidLocationUpdates struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.isSetPollRateSeconds()) {
        oprot.writeFieldBegin(POLL_RATE_SECONDS_FIELD_DESC);
        oprot.writeI16(struct.pollRateSeconds);
        oprot.writeFieldEnd();
      }
      if (struct.priority != null) {
        if (struct.isSetPriority()) {
          oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
          oprot.writeI32(struct.priority.getValue());
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        oprot.writeFieldBegin(MIN_LOCATION_DELTA_METERS_FIELD_DESC);
        oprot.writeI16(struct.minLocationDeltaMeters);
        oprot.writeFieldEnd();
      }
      if (struct.isSetMaxUpdateRateSeconds()) {
        oprot.writeFieldBegin(MAX_UPDATE_RATE_SECONDS_FIELD_DESC);
        oprot.writeI16(struct.maxUpdateRateSeconds);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class AndroidLocationUpdatesTupleSchemeFactory implements SchemeFactory {
    public AndroidLocationUpdatesTupleScheme getScheme() {
      return new AndroidLocationUpdatesTupleScheme();
    }
  }

  private static class AndroidLocationUpdatesTupleScheme extends TupleScheme<AndroidLocationUpdates> {

    @Override
    public void write(TProtocol prot, AndroidLocationUpdates struct) throws TException {
      // The cast assumes the tuple scheme is only chosen for a TTupleProtocol, since it needs the
      // bit-set methods.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // No field ids are written in this encoding, so a 4-bit presence mask goes first and the
      // present values follow in fixed id order. Example: with only priority and
      // maxUpdateRateSeconds set, bits 1 and 3 are written, then an I32 and then an I16.
      BitSet optionals = new BitSet();
      if (struct.isSetPollRateSeconds()) {
        optionals.set(0);
      }
      if (struct.isSetPriority()) {
        optionals.set(1);
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        optionals.set(2);
      }
      if (struct.isSetMaxUpdateRateSeconds()) {
        optionals.set(3);
      }
      // The width of 4 must match readBitSet(4) in read, and bit positions must follow field
      // order, or the reader will pair values with the wrong fields.
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetPollRateSeconds()) {
        oprot.writeI16(struct.pollRateSeconds);
      }
      if (struct.isSetPriority()) {
        oprot.writeI32(struct.priority.getValue());
      }
      if (struct.isSetMinLocationDeltaMeters()) {
        oprot.writeI16(struct.minLocationDeltaMeters);
      }
      if (struct.isSetMaxUpdateRateSeconds()) {
        oprot.writeI16(struct.maxUpdateRateSeconds);
      }
    }

    @Override
    public void read(TProtocol prot, AndroidLocationUpdates struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Values are read in the same order write used; a missing bit means that field is neither
      // read nor marked, so any existing value stays as it was.
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.pollRateSeconds = iprot.readI16();
        struct.setPollRateSecondsIsSet(true);
      }
      if (incoming.get(1)) {
        // As in the standard reader, an unknown priority number leaves priority null and therefore
        // unset.
        struct.priority = AndroidLocationRequestPriority.findByValue(iprot.readI32());
        struct.setPriorityIsSet(true);
      }
      if (incoming.get(2)) {
        struct.minLocationDeltaMeters = iprot.readI16();
        struct.setMinLocationDeltaMetersIsSet(true);
      }
      if (incoming.get(3)) {
        struct.maxUpdateRateSeconds = iprot.readI16();
        struct.setMaxUpdateRateSecondsIsSet(true);
      }
    }
  }

}
