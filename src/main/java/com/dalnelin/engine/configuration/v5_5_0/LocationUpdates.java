/*
 * Holds two optional nested settings, android and ios, and moves them through Thrift protocols. A
 * field counts as set exactly when its reference is non-null, so the setters, the unset methods
 * and the IsSet switches all work by assigning or clearing that reference. read and write pick a
 * scheme from the protocol. The standard scheme writes field headers and validates; the tuple
 * scheme writes a two-bit presence mask followed by the present values. equals, hashCode and
 * compareTo all check presence first and values second. Java serialization goes through the
 * compact protocol.
 */
package com.dalnelin.engine.configuration.v5_5_0;

/**
 * The Android and iOS location update settings for one application state (LocationConfig's
 * foreground and background fields). Generated with the Thrift compiler.
 */

@SuppressWarnings({"cast", "rawtypes", "serial", "unchecked", "unused"})
public class LocationUpdates implements org.apache.thrift.TBase<LocationUpdates, LocationUpdates._Fields>, java.io.Serializable, Cloneable, Comparable<LocationUpdates> {
  // These descriptors feed the standard scheme. The reader matches on the ids 1 and 2 and the
  // STRUCT type, so changing them stops existing data from being read into these fields.
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("LocationUpdates");

  private static final org.apache.thrift.protocol.TField ANDROID_FIELD_DESC = new org.apache.thrift.protocol.TField("android", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final org.apache.thrift.protocol.TField IOS_FIELD_DESC = new org.apache.thrift.protocol.TField("ios", org.apache.thrift.protocol.TType.STRUCT, (short)2);

  // There is one shared factory per encoding, and scheme() picks between them on every read or
  // write.
  private static final org.apache.thrift.scheme.SchemeFactory STANDARD_SCHEME_FACTORY = new LocationUpdatesStandardSchemeFactory();
  private static final org.apache.thrift.scheme.SchemeFactory TUPLE_SCHEME_FACTORY = new LocationUpdatesTupleSchemeFactory();

  // These fields are public and the schemes read them directly; null means unset.
  public AndroidLocationUpdates android; // optional
  public IosLocationUpdates ios; // optional

  /** The set of fields this struct contains, found by thrift id. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    ANDROID((short)1, "android"),
    IOS((short)2, "ios");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // fieldForId uses this lookup. An unknown id returns null rather than throwing, so callers
      // must check the result.
      switch(fieldId) {
        case 1: // ANDROID
          return ANDROID;
        case 2: // IOS
          return IOS;
        default:
          return null;
      }
    }

    private final short _thriftId;
    private final java.lang.String _fieldName;

    _Fields(short thriftId, java.lang.String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return _thriftId;
    }

    @Override
    public java.lang.String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final _Fields optionals[] = {_Fields.ANDROID,_Fields.IOS};
  // A read-only map that records both fields as OPTIONAL structs. The static block also registers
  // it for LocationUpdates.class, so generic Thrift code can look it up by class.
  public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // The EnumMap keeps its entries in _Fields declaration order.
    java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new java.util.EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ANDROID, new org.apache.thrift.meta_data.FieldMetaData("android", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, AndroidLocationUpdates.class)));
    tmpMap.put(_Fields.IOS, new org.apache.thrift.meta_data.FieldMetaData("ios", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, IosLocationUpdates.class)));
    metaDataMap = java.util.Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(LocationUpdates.class, metaDataMap);
  }

  public LocationUpdates() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LocationUpdates(LocationUpdates other) {
    // Only set fields are copied, each through the nested type's copy constructor rather than by
    // sharing the reference.
    if (other.isSetAndroid()) {
      this.android = new AndroidLocationUpdates(other.android);
    }
    if (other.isSetIos()) {
      this.ios = new IosLocationUpdates(other.ios);
    }
  }

  @Override
  public LocationUpdates deepCopy() {
    return new LocationUpdates(this);
  }

  @Override
  public void clear() {
    // Returns both fields to the unset state; there are no default values to restore.
    this.android = null;
    this.ios = null;
  }

  public AndroidLocationUpdates getAndroid() {
    return this.android;
  }

  // Passing null here is the same as calling unsetAndroid. The method returns this so calls can be
  // chained.
  public LocationUpdates setAndroid(AndroidLocationUpdates android) {
    this.android = android;
    return this;
  }

  public void unsetAndroid() {
    this.android = null;
  }

  /** Returns true if field android is set (has been assigned a value) and false otherwise */
  public boolean isSetAndroid() {
    return this.android != null;
  }

  // Calling this with true does nothing, because presence comes from the reference itself. Only
  // false has an effect: it clears the value.
  public void setAndroidIsSet(boolean value) {
    if (!value) {
      this.android = null;
    }
  }

  public IosLocationUpdates getIos() {
    return this.ios;
  }

  public LocationUpdates setIos(IosLocationUpdates ios) {
    this.ios = ios;
    return this;
  }

  public void unsetIos() {
    this.ios = null;
  }

  /** Returns true if field ios is set (has been assigned a value) and false otherwise */
  public boolean isSetIos() {
    return this.ios != null;
  }

  public void setIosIsSet(boolean value) {
    if (!value) {
      this.ios = null;
    }
  }

  @Override
  public void setFieldValue(_Fields field, java.lang.Object value) {
    // A null value unsets the field. Any other value must be of the field's struct type, or the
    // cast throws ClassCastException.
    switch (field) {
    case ANDROID:
      if (value == null) {
        unsetAndroid();
      } else {
        setAndroid((AndroidLocationUpdates)value);
      }
      break;

    case IOS:
      if (value == null) {
        unsetIos();
      } else {
        setIos((IosLocationUpdates)value);
      }
      break;

    }
  }

  @Override
  public java.lang.Object getFieldValue(_Fields field) {
    // A null field throws NullPointerException at the switch. Both constants are handled, so a
    // non-null field never reaches the throw below.
    switch (field) {
    case ANDROID:
      return getAndroid();

    case IOS:
      return getIos();

    }
    throw new java.lang.IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
    if (field == null) {
      throw new java.lang.IllegalArgumentException();
    }

    switch (field) {
    case ANDROID:
      return isSetAndroid();
    case IOS:
      return isSetIos();
    }
    throw new java.lang.IllegalStateException();
  }

  @Override
  public boolean equals(java.lang.Object that) {
    if (that instanceof LocationUpdates)
      return this.equals((LocationUpdates)that);
    return false;
  }

  public boolean equals(LocationUpdates that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Two structs are equal when each field is either absent in both or present in both with equal
    // values. A field present on one side only makes them unequal. The leading true changes
    // nothing.
    boolean this_present_android = true && this.isSetAndroid();
    boolean that_present_android = true && that.isSetAndroid();
    if (this_present_android || that_present_android) {
      if (!(this_present_android && that_present_android))
        return false;
      if (!this.android.equals(that.android))
        return false;
    }

    boolean this_present_ios = true && this.isSetIos();
    boolean that_present_ios = true && that.isSetIos();
    if (this_present_ios || that_present_ios) {
      if (!(this_present_ios && that_present_ios))
        return false;
      if (!this.ios.equals(that.ios))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hashCode = 1;

    // Each field adds one marker constant when set and a different one when unset, and then, if
    // set, its value's hash. Multiplying by 8191 at each step makes the result depend on field
    // order, and int overflow wraps. For example, an empty struct gives 1*8191+524287 = 532478,
    // then 532478*8191+524287, which wraps to 67084289.
    hashCode = hashCode * 8191 + ((isSetAndroid()) ? 131071 : 524287);
    if (isSetAndroid())
      hashCode = hashCode * 8191 + android.hashCode();

    hashCode = hashCode * 8191 + ((isSetIos()) ? 131071 : 524287);
    if (isSetIos())
      hashCode = hashCode * 8191 + ios.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(LocationUpdates other) {
    // Objects of different classes are ordered by class name, so the fields are compared only
    // between objects of the same class.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Unset sorts before set, because Boolean.compare(false, true) is negative. android is
    // compared completely before ios is looked at. For example, if this has android and other does
    // not, the result is positive.
    lastComparison = java.lang.Boolean.compare(isSetAndroid(), other.isSetAndroid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAndroid()) {
      // Nested values use the ordering that TBaseHelper.compareTo applies to them.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.android, other.android);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetIos(), other.isSetIos());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIos()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.ios, other.ios);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // The scheme is chosen on each call from the protocol, so the same object can be read from
    // either encoding.
    scheme(iprot).read(iprot, this);
  }

  @Override
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public java.lang.String toString() {
    // Unset fields are left out entirely, so an empty struct prints as LocationUpdates(). The
    // variable first decides whether a separator is needed.
    java.lang.StringBuilder sb = new java.lang.StringBuilder("LocationUpdates(");
    boolean first = true;

    if (isSetAndroid()) {
      sb.append("android:");
      if (this.android == null) {
        sb.append("null");
      } else {
        sb.append(this.android);
      }
      first = false;
    }
    if (isSetIos()) {
      if (!first) sb.append(", ");
      sb.append("ios:");
      if (this.ios == null) {
        sb.append("null");
      } else {
        sb.append(this.ios);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // No field is required. Only the nested structs that are present are asked to validate
  // themselves, and any TException they throw propagates out of read or write.
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    // check for sub-struct validity
    if (android != null) {
      android.validate();
    }
    if (ios != null) {
      ios.validate();
    }
  }

  // Java serialization writes the struct with the compact protocol over the object stream instead
  // of the default field serialization, and wraps any TException in an IOException. readObject
  // mirrors this, so the two must keep using the same protocol.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class LocationUpdatesStandardSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    @Override
    public LocationUpdatesStandardScheme getScheme() {
      return new LocationUpdatesStandardScheme();
    }
  }

  // This scheme matches the standard scheme of LocationConfig, applied to the android and ios
  // fields. Unknown ids and mismatched types are skipped, and validate runs after reading and
  // before writing.
  private static class LocationUpdatesStandardScheme extends org.apache.thrift.scheme.StandardScheme<LocationUpdates> {

    @Override
    public void read(org.apache.thrift.protocol.TProtocol iprot, LocationUpdates struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // ANDROID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.android = new AndroidLocationUpdates();
              struct.android.read(iprot);
              struct.setAndroidIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // IOS
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.ios = new IosLocationUpdates();
              struct.ios.read(iprot);
              struct.setIosIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      struct.validate();
    }

    @Override
    public void write(org.apache.thrift.protocol.TProtocol oprot, LocationUpdates struct) throws org.apache.thrift.TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.android != null) {
        if (struct.isSetAndroid()) {
          oprot.writeFieldBegin(ANDROID_FIELD_DESC);
          struct.android.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.ios != null) {
        if (struct.isSetIos()) {
          oprot.writeFieldBegin(IOS_FIELD_DESC);
          struct.ios.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LocationUpdatesTupleSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    @Override
    public LocationUpdatesTupleScheme getScheme() {
      return new LocationUpdatesTupleScheme();
    }
  }

  // The layout is a two-bit mask (bit 0 for android, bit 1 for ios) followed by the present
  // structs in that order, and read must follow the same order. For example, with only ios set,
  // the writer emits a mask with just bit 1 and then one IosLocationUpdates.
  private static class LocationUpdatesTupleScheme extends org.apache.thrift.scheme.TupleScheme<LocationUpdates> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, LocationUpdates struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      java.util.BitSet optionals = new java.util.BitSet();
      if (struct.isSetAndroid()) {
        optionals.set(0);
      }
      if (struct.isSetIos()) {
        optionals.set(1);
      }
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetAndroid()) {
        struct.android.write(oprot);
      }
      if (struct.isSetIos()) {
        struct.ios.write(oprot);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, LocationUpdates struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      java.util.BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.android = new AndroidLocationUpdates();
        struct.android.read(iprot);
        struct.setAndroidIsSet(true);
      }
      if (incoming.get(1)) {
        struct.ios = new IosLocationUpdates();
        struct.ios.read(iprot);
        struct.setIosIsSet(true);
      }
    }
  }

  // The choice depends on the scheme class the protocol reports: StandardScheme gets the standard
  // factory, and anything else gets the tuple factory. Each call creates a new scheme object.
  private static <S extends org.apache.thrift.scheme.IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}

