package com.dalnelin.engine.configuration.v5_5_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TTupleProtocol;
import org.junit.Test;

public class LocationConfigTest {

  private static LocationConfig config() {
    AndroidLocationUpdates android = new AndroidLocationUpdates()
        .setPollRateSeconds((short) 30)
        .setPriority(AndroidLocationRequestPriority.PRIORITY_LOW_POWER)
        .setMaxUpdateRateSeconds((short) 5);
    IosLocationUpdates ios = new IosLocationUpdates().setUseVisits(true).setMinLocationDeltaMeters((short) 50);
    return new LocationConfig()
        .setForegroundLocationUpdates(new LocationUpdates().setAndroid(android).setIos(ios))
        .setBackgroundLocationUpdates(new LocationUpdates().setIos(ios));
  }

  @Test
  public void compactAndTupleEncodingsReadBackEqual() throws Exception {
    for (TProtocolFactory factory : new TProtocolFactory[] {new TCompactProtocol.Factory(), new TTupleProtocol.Factory()}) {
      LocationConfig read = new LocationConfig();
      new TDeserializer(factory).deserialize(read, new TSerializer(factory).serialize(config()));
      assertEquals(config(), read);
      assertFalse(read.getBackgroundLocationUpdates().isSetAndroid());
      read.validate(); // every field of these structs is optional: nothing required can be missing
    }
  }
}
