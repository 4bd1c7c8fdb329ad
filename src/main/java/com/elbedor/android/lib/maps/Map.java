/*
 * Holds the id, version and date shared by catalogue and installed maps, and builds the name of
 * each of the map's files by appending an extension to one prefix. With prefix "x" the names are
 * x.ulmdb, x.ulmbin, x.ulmdb-journal, x.ulmdbAddon-journal, x.idx and x.bidx.
 */
package com.elbedor.android.lib.maps;

/**
 * A map of the catalogue or on the device: its id and the names of its files in the maps
 * directory, all built from the file name prefix.
 */
public abstract class Map {
	/**
	 * The factor between degrees and micro-degrees: 12.5 degrees is 12500000 micro-degrees.
	 */
	public static final double MICRO_DEGREE = 1e6;

	private final int mapId;
	private final String fileNamePrefix;
	private final int version;
	private final long mapDate;

	protected Map(int mapId, String fileNamePrefix, int version, long mapDate) {
		this.mapId = mapId;
		this.fileNamePrefix = fileNamePrefix;
		this.version = version;
		this.mapDate = mapDate;
	}

	/** Same as getId(): the per-map database lock is taken with one and released with the other. */
	public int getMapId() { return mapId; }
	public int getId() { return mapId; }
	public String getFileNamePrefix() { return fileNamePrefix; }
	public int getVersion() { return version; }
	public long getMapDate() { return mapDate; }

	public String getDbFileName() { return fileNamePrefix + ".ulmdb"; }
	public String getBinFileName() { return fileNamePrefix + ".ulmbin"; }
	public String getUlmdbJournalFileName() { return getDbFileName() + "-journal"; }
	/**
	 * Appended to the database file name, so the Addon part comes after ".ulmdb".
	 */
	public String getAddondbJournalFileName() { return getDbFileName() + "Addon-journal"; }
	public String getAlgoliaFileName() { return fileNamePrefix + ".idx"; }
	public String getAlgoliaBoundaryFileName() { return fileNamePrefix + ".bidx"; }
}
