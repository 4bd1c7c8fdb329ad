/*
 * Holds one catalogue entry, with English and localized names of the map and its country, the map
 * that replaces it, and sizes. The constructor turns the nullable values it is given into plain
 * numbers, 0 when missing, before passing id, file prefix, version and date up to Map.
 */
package com.elbedor.android.lib.maps;

/**
 * One map of the catalogue. Unknown numbers read as 0.
 */
public class AvailableMap extends Map {
	private final String nameEn;
	private final String nameLocalized;
	private final String country;
	private final String countryNameLocalized;
	private final int replacedBy;
	private final long mapSize;
	private final long wikiSizeLocalized;

	public AvailableMap(int id, String nameEn, String nameLocalized, Integer wikiCountLocalized, String fileName, Integer version,
			Long mapDate, String country, String countryNameLocalized, Integer updatedToMapId, Double fileSize, Double wikiSizeLocalized) {
		// A null version or date becomes 0.
		super(id, fileName, version != null ? version : 0, mapDate != null ? mapDate : 0);
		this.nameEn = nameEn;
		this.nameLocalized = nameLocalized;
		this.country = country;
		this.countryNameLocalized = countryNameLocalized;
		this.replacedBy = updatedToMapId != null ? updatedToMapId : 0;
		// The size arrives as a Double and is cut to a whole number: 1234.9 becomes 1234, and null
		// becomes 0.
		this.mapSize = fileSize != null ? fileSize.longValue() : 0;
		this.wikiSizeLocalized = wikiSizeLocalized != null ? wikiSizeLocalized.longValue() : 0;
	}

	/**
	 * getName and getMapName both return the English name; getIName returns the localized one.
	 */
	public String getName() { return nameEn; }
	public String getMapName() { return nameEn; }
	public String getIName() { return nameLocalized; }
	public String getCountry() { return country; }
	public String getICountry() { return countryNameLocalized; }
	/** The id of the map that replaces this one, 0 if none. */
	public int getReplacedBy() { return replacedBy; }
	public long getMapSize() { return mapSize; }
	public long getWikiSizeLocalized() { return wikiSizeLocalized; }

	@Override
	public String toString() {
		return "AvailableMap [id=" + getMapId() + ", name=" + nameEn + ", file=" + getFileNamePrefix() + ", version=" + getVersion()
				+ ", mapDate=" + getMapDate() + ", country=" + country + ", replacedBy=" + replacedBy + "]";
	}
}
