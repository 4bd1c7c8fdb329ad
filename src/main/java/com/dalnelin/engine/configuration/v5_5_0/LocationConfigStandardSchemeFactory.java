/*
 * Reads and writes a LocationConfig field by field in Thrift's standard form, where each value
 * follows a header that carries its field id and wire type. getScheme hands out a new
 * LocationConfigStandardScheme on every call. Both of its methods call validate on the struct:
 * read does so after the closing STOP marker, and write does so before anything reaches the
 * stream. Each of the two optional fields holds a nested LocationUpdates, and its bytes come from
 * that object's own read or write.
 */
package com.dalnelin.engine.configuration.v5_5_0;

/**
 * The StandardScheme factory that LocationConfig registers for reading and writing itself.
 */
@SuppressWarnings("all") class LocationConfigStandardSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
  public LocationConfigStandardScheme getScheme() {
    return new LocationConfigStandardScheme();
  }

  static class LocationConfigStandardScheme extends org.apache.thrift.scheme.StandardScheme<LocationConfig> {

    @Override
    public void read(org.apache.thrift.protocol.TProtocol iprot, LocationConfig struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // A STOP type ends the field list. The writing side emits it through writeFieldStop, so
        // well-formed input always leaves the loop here.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // Fields are matched by numeric id, not by name, so ids 1 and 2 must stay fixed. An id
        // with an unexpected wire type, or an id this switch does not know, is skipped rather than
        // failing, and that field is left as it was.
        switch (schemeField.id) {
          case 1: // FOREGROUND_LOCATION_UPDATES
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A new LocationUpdates is created before each read, so a field that arrives twice
              // keeps only its last value.
              struct.foregroundLocationUpdates = new LocationUpdates();
              struct.foregroundLocationUpdates.read(iprot);
              struct.setForegroundLocationUpdatesIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // BACKGROUND_LOCATION_UPDATES
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.backgroundLocationUpdates = new LocationUpdates();
              struct.backgroundLocationUpdates.read(iprot);
              struct.setBackgroundLocationUpdatesIsSet(true);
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
    public void write(org.apache.thrift.protocol.TProtocol oprot, LocationConfig struct) throws org.apache.thrift.TException {
      struct.validate();

      oprot.writeStructBegin(LocationConfig.STRUCT_DESC);
      // A field is written only when its reference is non-null. An unset field produces no header
      // at all, and the reader sees it as absent.
      if (struct.foregroundLocationUpdates != null) {
        if (struct.isSetForegroundLocationUpdates()) {
          oprot.writeFieldBegin(LocationConfig.FOREGROUND_LOCATION_UPDATES_FIELD_DESC);
          struct.foregroundLocationUpdates.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.backgroundLocationUpdates != null) {
        if (struct.isSetBackgroundLocationUpdates()) {
          oprot.writeFieldBegin(LocationConfig.BACKGROUND_LOCATION_UPDATES_FIELD_DESC);
          struct.backgroundLocationUpdates.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

}
