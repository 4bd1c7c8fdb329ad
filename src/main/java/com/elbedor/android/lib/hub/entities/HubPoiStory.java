package com.elbedor.android.lib.hub.entities;

/**
 * A place of a story (message/&lt;id&gt;/content), with the keys of HubStoryPlace.
 */
public class HubPoiStory extends HubStoryPlace {
}
