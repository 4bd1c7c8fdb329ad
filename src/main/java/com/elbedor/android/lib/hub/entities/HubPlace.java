package com.elbedor.android.lib.hub.entities;

/**
 * A place as poi/&lt;id&gt; of the POI service sends it: the keys of HubMapObject.
 */
public class HubPlace extends HubMapObject {
}
