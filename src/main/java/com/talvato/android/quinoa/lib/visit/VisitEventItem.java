package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.components.EventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A visit as a recorded event.
 */
public class VisitEventItem extends EventItem {
	private final Visit visit;
	private final Map<String, String> values = new HashMap<>();

	public VisitEventItem(Visit visit, boolean isObfuscated) {
		this.visit = visit;
		values.put("latitude", String.valueOf(visit.getLatitude()));
		values.put("longitude", String.valueOf(visit.getLongitude()));
		values.put("obfuscated", String.valueOf(isObfuscated));
		values.put("accuracy", String.valueOf(visit.getAccuracy()));
		values.put("type", visit.getVisitType().name());
		values.put("arrival", String.valueOf(visit.getArrivalDate().getTime()));
		if (visit.getDepartureDate() != null) {
			values.put("departure", String.valueOf(visit.getDepartureDate().getTime()));
		}
		values.put("correlation_id", visit.getCorrelationId());
		values.put("detect_type", visit.getDetectType());
		if (visit.getWifiInfo() != null) {
			values.put("wifi_ssid", visit.getWifiInfo().getSsid());
			values.put("wifi_bssid", visit.getWifiInfo().getBssid());
		}
	}

	@Override
	public SensorEventType getEventType() {
		return SensorEventType.VISIT;
	}

	@Override
	public Date getEventTime() {
		return visit.getEventDate();
	}

	@Override
	public Map<String, String> getValues() {
		return values;
	}
}
