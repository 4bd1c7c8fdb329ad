/*
 * Reads and writes a LocationConfig in Thrift's tuple form, which carries no field ids or types. A
 * two-bit presence mask comes first, with bit 0 for the foreground updates and bit 1 for the
 * background ones. After it come only the present LocationUpdates values, in that fixed order, and
 * read consumes the same layout. Both methods cast the protocol to TTupleProtocol, so any other
 * protocol throws ClassCastException.
 */
package com.dalnelin.engine.configuration.v5_5_0;

/**
 * The TupleScheme factory that LocationConfig registers for reading and writing itself.
 */
@SuppressWarnings("all") class LocationConfigTupleSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
  public LocationConfigTupleScheme getScheme() {
    return new LocationConfigTupleScheme();
  }

  static class LocationConfigTupleScheme extends org.apache.thrift.scheme.TupleScheme<LocationConfig> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, LocationConfig struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      java.util.BitSet optionals = new java.util.BitSet();
      if (struct.isSetForegroundLocationUpdates()) {
        optionals.set(0);
      }
      if (struct.isSetBackgroundLocationUpdates()) {
        optionals.set(1);
      }
      // For example, with only the background updates set, the mask holds just bit 1 and one
      // nested struct follows. The reader must ask for the same width of 2 bits to stay aligned
      // with the bytes after the mask.
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetForegroundLocationUpdates()) {
        struct.foregroundLocationUpdates.write(oprot);
      }
      if (struct.isSetBackgroundLocationUpdates()) {
        struct.backgroundLocationUpdates.write(oprot);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, LocationConfig struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Unlike the standard scheme, nothing here calls validate. A field whose bit is clear is not
      // touched on the struct.
      java.util.BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.foregroundLocationUpdates = new LocationUpdates();
        struct.foregroundLocationUpdates.read(iprot);
        struct.setForegroundLocationUpdatesIsSet(true);
      }
      if (incoming.get(1)) {
        struct.backgroundLocationUpdates = new LocationUpdates();
        struct.backgroundLocationUpdates.read(iprot);
        struct.setBackgroundLocationUpdatesIsSet(true);
      }
    }
  }

}
