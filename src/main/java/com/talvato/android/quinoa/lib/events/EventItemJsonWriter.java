/*
 * Builds one JSON line per event from a LinkedHashMap, so fields appear in insertion order.
 * GlobalGson also serializes the source's AppContext under "context".
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.EventItemSource;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventItem;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One JSON object per line, stamped with a new event id, the GMT offset and the app context.
 */
public class EventItemJsonWriter implements EventItemWriter {
	private final TimeHelper timeHelper;
	private final EventIdGenerator eventIdGenerator;

	public EventItemJsonWriter(TimeHelper timeHelper, EventIdGenerator eventIdGenerator) {
		this.timeHelper = timeHelper;
		this.eventIdGenerator = eventIdGenerator;
	}

	@Override
	public String write(EventItemSource source, EventItem item) {
		Map<String, Object> record = new LinkedHashMap<>();
		// A fresh id is made on each call, so writing the same item twice yields two ids.
		record.put("id", eventIdGenerator.generate());
		record.put("type", item.getEventType().getValue());
		record.put("time", item.getEventTime().getTime());
		record.put("gmt_offset", timeHelper.getGmtOffsetInSeconds());
		record.put("origin", source.getOrigin());
		record.put("context", source.getAppContext());
		// Ids are written only for GenericEventItems with a parent correlation id. Items from the
		// three-argument constructor have none, so they get no correlation or visit fields.
		AppContext ids = item instanceof GenericEventItem ? ((GenericEventItem) item).getIds() : null;
		if (ids != null && ids.getParentCorrelationId() != null) {
			record.put("correlation_id", ids.getCorrelationId());
			record.put("parent_correlation_id", ids.getParentCorrelationId());
			record.put("visit_id", ids.getVisitId());
		}
		record.put("values", item.getValues());
		// The trailing newline keeps each event on its own line in the file.
		return GlobalGson.INSTANCE.toJson(record) + "\n";
	}
}
