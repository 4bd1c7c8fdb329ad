/*
 * Manages offline maps. It keeps the catalogue of downloadable maps, which is copied from bundled
 * assets and version-tracked in shared preferences, and the downloaded-map rows behind a content
 * provider. It also manages the per-map SQLite and binary files on external storage, the wiki
 * article folders, and registration of maps with the GL renderer. Lookups go through LRU caches,
 * and every path that writes or deletes a downloaded map clears them through
 * clearDownloadedMapsCache. init builds the shared instance, whose constructor runs the startup
 * setup, and getInstance throws before that. Per-map databases are guarded by one semaphore per
 * map id, so each getDownloadedMapDb must be paired with closeDownloadedMapDb.
 */
package com.elbedor.android.lib.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.algolia.search.Index;
import com.elbedor.algolia.model.BoundaryIndexable;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.Language;
import com.elbedor.android.lib.common.exceptions.ExternalStorageMissingException;
import com.elbedor.android.lib.common.exceptions.ExternalStorageWriteException;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.exceptions.SetupFailed;
import com.elbedor.android.lib.common.helpers.DbHelper;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.FileHelper;
import com.elbedor.android.lib.common.helpers.MapHelper;
import com.elbedor.android.lib.common.helpers.UnlockHelper;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.AvailableMapsProvider;
import com.elbedor.android.lib.db.DownloadedMapsProvider;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.inapp.InAppProvider;
import com.elbedor.android.lib.inapp.PlayInAppProvider;
import com.elbedor.android.lib.model.GuideSize;
import com.elbedor.android.lib.model.offline.OfflineBoundaryHierarchy;
import com.elbedor.android.maprenderergl.MapRendererGL;
import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.entities.Stylesheet;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Central entry point to access anything that has to do with map downloads and storage
 *
 */
public class MapProvider {
	public final static String WIKI_ZIPFILE_POSTFIX = ".zip";

	
	/**
	 * Compared with the value stored under the preference key availablemapsversion; for example a
	 * stored 53 against 54 makes the next startup copy the bundled database again and then store
	 * 54.
	 */
	private static final int CONF_VERSION_AVAILABLE_MAPS = 54; //library will auto update updated/changed files in lib
	/**
	 * Compared with the preference key catnamesversionalgolia; raising it recopies all five
	 * per-language category index files on the next start.
	 */
	private static final int CONF_VERSION_CATEGORYNAMES_ALGOLIA = 3; //library will auto update updated/changed files in lib
	
	/**
	 * Maximum entry counts for the LRU caches below; each entry counts as one because sizeOf is
	 * not overridden.
	 */
	private static final int CONF_CACHESIZE_AVAILABLEMAP = 3;
	private static final int CONF_CACHESIZE_DOWNLOADEDMAPS = 10;
	private static final int CONF_CACHESIZE_MAPIDS_BY_COORDS = 99;
	private static final int CONF_CACHESIZE_BOUNDARY = 30;
	
	/**
	 * Zip bundled inside guide apps; copyGuideAppMapIfNecessary extracts it into the maps folder
	 * only when this asset is present.
	 */
	private static final String ASSETS_MAP_FILE_NAME  = "map.zip"; 

	private static final String TABLE_BOUNDARIES = "ulm_aggregated_boundaries";
	
	/**
	 * Pairs a regex for splitting an address with the order of house number and street:
	 * addressPosition 2 puts the number after the street name, and any other value puts it first.
	 */
	public static class AddressFormat {
		
		public final String addressRegex;
		public final int addressPosition;

		public AddressFormat(String addressRegex, int addressPosition) {
			this.addressRegex = addressRegex;
			this.addressPosition = addressPosition;
		}
		
		/**
		 * Example: with houseNumber 12 and streetName Main St, position 2 gives "Main St 12", and
		 * any other position gives "12 Main St".
		 */
		public String createLabel(String houseNumber, String streetName) {
			final String label;
			if(addressPosition == 2) {
				label = streetName+" "+houseNumber;
			} else {
				label = houseNumber+" "+streetName;
			}
			
			return label;
		}
		
		@Override
		public String toString() {
			return "["+addressPosition+"],["+addressRegex+"]";
		}
	}
	
	/**
	 * Keyed by map id; entries are dropped by clearDownloadedMapsCache whenever a map row is
	 * written or deleted, so a cached DownloadedMap matches the provider row.
	 */
	private final LruCache<Integer, DownloadedMap> downloadedMapCache = new LruCache<>(CONF_CACHESIZE_DOWNLOADEDMAPS);
	/**
	 * Keyed by coordinates rounded to four decimals; emptied on every downloaded-map change
	 * because adding or removing a map can change which maps cover a point.
	 */
	private final LruCache<String, ArrayList<Integer>> mapIdsByCoordsCache = new LruCache<>(CONF_CACHESIZE_MAPIDS_BY_COORDS);
	/**
	 * Only three entries, and nothing in this class removes them, so an AvailableMap stays cached
	 * until newer lookups evict it.
	 */
	private final LruCache<Integer, AvailableMap> availableMapCache = new LruCache<>(CONF_CACHESIZE_AVAILABLEMAP);
	/**
	 * Keyed as boundaryId|mapId; only successful lookups are stored.
	 */
	private final LruCache<String, OfflineBoundaryHierarchy> boundaryCache = new LruCache<>(CONF_CACHESIZE_BOUNDARY);
	
	private final static String DATABASE_DOWNLOADED_MAPS = "Maps2Go.sqlite";
	/**
	 * Same name for the bundled asset under lib/ and its copy in the internal files folder, so the
	 * copy step and getAvailableMapsDbPath always agree.
	 */
	private final static String DATABASE_AVAILABLE_MAPS = "Maps2GoDownloadList_android_52.sqlite";
	private static final String ALGOLIA_CATEGORY_INDEX_FILE = "category_names.idx";
	private static final String DATABASE_CATEGORY_NAMES = "category_names.sqlite";
	
	/**
	 * Set only by init; getInstance throws while it is still null.
	 */
	private static MapProvider singleton = null;
	
	/** only necessary once to set the static instance */
	public static void init(Context context)
	{
		// Each call replaces the instance and reruns the whole startup setup in the constructor.
		singleton = new MapProvider(context);
	}
	
	private final Context context;

	//centralized locks on downloaded map DBs
	private static final HashMap<Integer, Semaphore> DOWNLOADED_MAP_DB_LOCKS = new HashMap<>();
	
	/**
	 * Setup failures are only printed, so the object exists even when storage or asset copying
	 * failed, and later calls fail on their own.
	 */
	public MapProvider(Context context) {
		this.context = context;
		try {
			initCommons();
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/** must call init before calling this */
	public static MapProvider getInstance() {
		if(singleton==null)
			throw new RuntimeException("not yet initialized");
		
		return singleton;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Writes the camera position into this map's row, then drops the cached DownloadedMap so the
	 * next getDownloadedMap rereads the LAST_* columns; an SQLException surfaces as
	 * NotAvailableException.
	 */
	public void storeMapState(int mapId, CamProperties cam) throws NotAvailableException {
		double lat = cam.getLat(), lon = cam.getLon();
		float zoom = cam.getZoom(), azimuth = cam.getAzimuth(), elevation = cam.getElevation();
		
		Logger.d("MapProvider.storeMapState", "storing map state at lat:"+lat+ ", long:"+lon+", zoom: "+zoom+", azimuth: "+azimuth+", elevation: "+elevation);
        
        final String stmt = "UPDATE maps SET "
        		+"LAST_LATITUDE = "+ lat +", "
        		+"LAST_LONGITUDE = "+lon +", "
        		+"LAST_ZOOM = "+zoom + ", "
        		+"LAST_AZIMUTH = "+ azimuth+ ", "
        		+"LAST_ELEVATION = "+ elevation
        		+" WHERE MAP_ID = "+mapId;

		SQLiteDatabase db;

		try {
			db = getDownloadedMapsDb(true);
			db.execSQL(stmt);
			clearDownloadedMapsCache(mapId);
		} catch (SQLException ex) {
			throw new NotAvailableException(ex);
		}
    }

	// wikipedia articles
	public String getLocalizedWikiDirectoryName(int mapId) throws NotAvailableException {
		// Resolves the language first, so this throws when no folder exists for the current UI
		// language.
		return getWikiFileName(getAvailableWikiLanguage(mapId), mapId);
	}
	
	/** @throws NotAvailableException if no articles available in this map */
	public String getLocalLocalizedWikiDirectoryPath(int mapId) throws NotAvailableException {
		return getLocalWikiDirectoryPath() +getLocalizedWikiDirectoryName(mapId);
	}

	/**
	 * Builds wikipedia_<mapId>_<lang> and uses the current UI language when language is null; map
	 * 42 with a language whose getLang is de gives wikipedia_42_de.
	 */
	public static String getWikiFileName(Language language, int mapId)
	{
		return "wikipedia_" + mapId  + "_" + (language != null ? language : DeviceHelper.getCurrentUILanguageConstant()).getLang();
	}
	
	/** @return true if the wiki of this map is available in the current device language, false otherwise */
	public boolean isWikiAvailable(int mapId){
		try {
			getLocalLocalizedWikiDirectoryPath(mapId);
			return true;
		}
		catch(NotAvailableException ex)	{ return false;	}
	}
	
	public Language getAvailableWikiLanguage(int mapId) throws NotAvailableException
	{
		final Language desiredLanguage = DeviceHelper.getCurrentUILanguageConstant();
		if(!FileHelper.directoryExists(getLocalWikiDirectoryPath()+ getWikiFileName(desiredLanguage, mapId)))
			throw new NotAvailableException("map:"+mapId+" is not available in the current device language");
		
		return desiredLanguage;
	}

	//end wikipedia articles

	public boolean isMapDownloaded(int mapId) {
		try {
			getDownloadedMap(mapId);
			return true;
		}
		catch(NotAvailableException ex) {
			return false;
		}
	}

	//Directory Paths
	private static String getLocalSDPath(String newdir, Context context) throws NotAvailableException {
		String path = context.getExternalFilesDir(null) + "/"+ newdir + "/";
		File folder = new File(path);
		File auto = new File(folder+"/.auto");

		Logger.d("MapProvider.getLocalSDPath", "dir:"+path+", exists:"+folder.exists()+", isDir:"+folder.isDirectory());
		
		
		// Calling mkdirs on the hidden .auto child also creates the requested folder; if that
		// fails the folder is unusable and the caller gets NotAvailableException.
		if(!folder.isDirectory()) {
			Logger.d("getLocalMapDir", "preparing dir: " + auto.getAbsolutePath()); 
			boolean dirsSuccess = auto.mkdirs(); 
			if(!dirsSuccess){
				throw new NotAvailableException("could not create or read directory "+newdir);
			}
		}
		// Always ends with a slash, so callers can append file names directly.
		return folder.getAbsolutePath()+"/";
	}

	public static String getLocalMapDirectoryPath(Context context) throws NotAvailableException { return getLocalSDPath("maps", context); }
	
	public static String getLocalWikiDirectoryPath(Context context) throws NotAvailableException {
		return getLocalSDPath("wiki", context);
	}
	
	//cache local dir paths
	private String localMapDirectoryPath;
	private String localWikiDirectoryPath;

	public String getLocalMapDirectoryPath() throws NotAvailableException {
		if(localMapDirectoryPath == null) {
			localMapDirectoryPath = getLocalSDPath("maps", getContext());
		}
		return localMapDirectoryPath;
	}
	
	public String getLocalWikiDirectoryPath() throws NotAvailableException {
		if(localWikiDirectoryPath == null) {
			localWikiDirectoryPath = getLocalSDPath("wiki", getContext());
		}
		else {
			File dir = new File(localWikiDirectoryPath);
			if(!dir.isDirectory())
				getLocalSDPath("wiki", getContext());
		}
		return localWikiDirectoryPath;
	}

	//end Directory Paths

	/** called once when application starts */
	@SuppressLint("NewApi")
	private void initCommons() throws ExternalStorageMissingException, ExternalStorageWriteException, SetupFailed {
		// Order matters: the external folder must exist before anything is copied, and the URI
		// matcher is set up before any provider query. Next the catalogue database and category
		// indexes are copied, then article.css goes into the wiki folder, then the maps folder is
		// ensured, and finally the downloaded-maps database is opened and migrated.
		Logger.v("MapProvider.initCommons");

		String ext = getExternalDbPath();

		// A null path string and a missing directory both mean there is no usable external
		// storage.
		if(ext==null || !new File(ext).isDirectory()){
			Logger.e("MapProvider.initCommons", "failed to get external storage directory");
			throw new ExternalStorageMissingException("missing external storage");
		}
		
		AvailableMapsProvider.initializeUriMatcher();

		//WARNING: when putting SQLite in database pathes of files MUST match here and in the SQLite!!!
		createOrUpdateDb("lib",DATABASE_AVAILABLE_MAPS, getInternalDbPath(), "availablemapsversion", CONF_VERSION_AVAILABLE_MAPS, false);
		updateAlgoliaCategoriesIndex();
		
		//copy article template
		try {
			Logger.d("MapProvider.initCommons", "copy article.css");
			// An IOException here is a write failure on storage, while NotAvailableException means
			// the wiki folder could not be created.
			FileHelper.copyAssetsFile("www/","article.css",getLocalWikiDirectoryPath(), getContext());
		}	catch (IOException e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("MapProvider.initCommons", e); 
			throw new ExternalStorageWriteException(e);
		} catch (NotAvailableException e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("MapProvider.initCommons", e); 
			throw new SetupFailed(e);
		}
		

		//make sure maps dirs initis done
		try {
			getLocalMapDirectoryPath();
			// Only builds a path string; the maps folder call before it is the one that can fail.
			getDownloadedMapsDbPath(getContext());
		} catch (NotAvailableException ex) {
			throw new SetupFailed(ex);
		}

		//make sure DownloadedMapsDatabase is initialised (does housekeeping)
		SQLiteDatabase	db = getDownloadedMapsDb();

		//DATABASE CHANGE
		if(!DbHelper.hasColumn(db, "maps", "normalized")) {
			Logger.d("DownloadedMapsDatabase constructor","adding normalized column to downloadedmapsdb");
			// Migration for databases created before the normalized column existed: existing rows
			// get 0. The hasColumn check keeps the ALTER from running on later starts.
			db.execSQL("alter table maps add normalized integer default 0");
		}

		Logger.d("MapProvider.initCommons", "downloaded maps count:"+countDownloadedMaps());
	}
	
	private int getLocalCatNamesVersion() {
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("catnamesversion", 0);
	}

	public String getCategoryNamesDbPathAlgolia(Language language) {
		return getInternalDbPath()+language.getLang()+"/"+ALGOLIA_CATEGORY_INDEX_FILE;
	}

	/**
	 * A positive id drops just that map, while zero or a negative id drops every cached
	 * DownloadedMap. The coordinate cache is always emptied, and MapHelper's cache for the id is
	 * cleared as well.
	 */
	private void clearDownloadedMapsCache(int mapId) {
		if(mapId>0)
			downloadedMapCache.remove(mapId);
		else
			downloadedMapCache.evictAll();
		
		mapIdsByCoordsCache.evictAll();
		
		MapHelper.clearCache(mapId);
	}

	/** @return true if one or more maps are on the offline device, otherwise false */
	public boolean hasDownloadedMaps() {
		// Runs a full provider query each time; a failed query counts as zero maps.
		return countDownloadedMaps()!=0;
	}
	
	/** copy the db from the assets if its version is newer than the local one
	 * 
	 * @param sourceFolder asset folder
	 * @param sourceDB file name
	 * @param localDbPath local folder
	 * @param dbVersionKey key used to read /write the db version from settings
	 * @param currentDbVersion the version of newly copied db
	 * @param force ignore version match check, always do it
	 * @throws ExternalStorageWriteException */
	private void createOrUpdateDb(String sourceFolder, String sourceDB, String localDbPath, String dbVersionKey, int currentDbVersion, boolean force) throws ExternalStorageWriteException {
		// Example: a stored 0 with currentDbVersion 54 copies the asset and stores 54; on the next
		// start 54 >= 54 skips the copy unless force is set. The version is stored only after a
		// successful copy, so a failed copy is tried again at the next start.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int localVersion = prefs.getInt(dbVersionKey, 0);
		Logger.d("createOrUpdateDb", "copy "+sourceFolder+"/"+sourceDB+"? localVersion: "+localVersion+" , apkVersion: "+currentDbVersion);
		if(localVersion >= currentDbVersion && !force)
			Logger.d("createOrUpdateDb", "skipping copy");
		else {
			try {
				Logger.d("createOrUpdateDb", "yes");
				FileHelper.copyAssetsFile(sourceFolder+"/", sourceDB, localDbPath+"/", getContext());
				prefs.edit().putInt(dbVersionKey, currentDbVersion).apply();
				Logger.d("createOrUpdateDb", "success");
			} catch (Exception ex) {
				GoogleAnalyticsTracking.exception(ex, false);
				Logger.e("createOrUpdateDb", ex);
				throw new ExternalStorageWriteException(ex);
			}
		}
	}
	
	/** updates or creates the index
	 * @throws ExternalStorageWriteException if the update/creation failed*/
	void updateAlgoliaCategoriesIndex() throws ExternalStorageWriteException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int localVersion = prefs.getInt("catnamesversionalgolia", 0);
		Logger.d("MapProvider.updateAlgoliaCategoriesIndex", "local version " + localVersion+ "new version "+ CONF_VERSION_CATEGORYNAMES_ALGOLIA);
		// Copies the index for the EN, DE, FR, ES and IT languages from lib/<lang>/ into <files
		// dir>/<lang>/. The version is saved only after all five copies succeed, so any failure
		// repeats all five on the next start.
		if(localVersion < CONF_VERSION_CATEGORYNAMES_ALGOLIA) {
			Logger.d("MapProvider.updateAlgoliaCategoriesIndex", "Updating the index");
			
			try
			{
				FileHelper.copyAssetsFile("lib/"+ Language.EN.getLang()+"/", ALGOLIA_CATEGORY_INDEX_FILE, getInternalDbPath()+Language.EN.getLang()+"/", getContext());
				FileHelper.copyAssetsFile("lib/"+ Language.DE.getLang()+"/", ALGOLIA_CATEGORY_INDEX_FILE, getInternalDbPath()+Language.DE.getLang()+"/", getContext());
				FileHelper.copyAssetsFile("lib/"+ Language.FR.getLang()+"/", ALGOLIA_CATEGORY_INDEX_FILE, getInternalDbPath()+Language.FR.getLang()+"/", getContext());
				FileHelper.copyAssetsFile("lib/"+ Language.ES.getLang()+"/", ALGOLIA_CATEGORY_INDEX_FILE, getInternalDbPath()+Language.ES.getLang()+"/", getContext());
				FileHelper.copyAssetsFile("lib/"+ Language.IT.getLang()+"/", ALGOLIA_CATEGORY_INDEX_FILE, getInternalDbPath()+Language.IT.getLang()+"/", getContext());
				prefs.edit().putInt("catnamesversionalgolia", CONF_VERSION_CATEGORYNAMES_ALGOLIA).apply();
			}
			catch(Exception ex)
			{
				Logger.d("MapProvider.updateAlgoliaCategoriesIndex");
				throw new ExternalStorageWriteException(ex);
			}
		}
	}
	
	/**
	 * The bundled map is extracted again when the app file is newer than the last successful
	 * setup, whose time onMapSetupSuccess stores in prefguidesmapdate, or when the map is not
	 * downloaded. Example: an app file modified at 2000 against a stored 1000 means the app
	 * changed since the last setup. Failures are only logged, and notifyUpdateDone runs whenever
	 * the copy was attempted.
	 */
	public void copyGuideAppMapIfNecessary(int guideAppMapId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		ApplicationInfo appInfo = getContext().getApplicationInfo();
		String appFile = appInfo.sourceDir;
		long lastUpdateDate = new File(appFile).lastModified();
		final long mapDate = prefs.getLong("prefguidesmapdate", 0);
		Logger.d("MapProvider copyGuideAppMapIfNecessary", "last modified date of the app file "+appFile+" is "+ lastUpdateDate +" and last modified date of the map is "+mapDate);

		if(FileHelper.assetFileExists(ASSETS_MAP_FILE_NAME, getContext())
				&& (mapDate < lastUpdateDate || !isMapDownloaded(guideAppMapId))) {
			Logger.d("MapProvider copyGuideAppMapIfNecessary", "copying map from assets");
			try {
				MapHelper.notifyUpdateStart(guideAppMapId);

                // onMapSetupSuccess then reads the extracted map database, so the zip must hold
                // the files that getDownloadedMapDbPath and getDownloadedMapBinPath expect in the
                // maps folder.
                FileHelper.unZip(getContext().getAssets().open(ASSETS_MAP_FILE_NAME), getLocalMapDirectoryPath(), false);
                onMapSetupSuccess(getAvailableMap(guideAppMapId));
				TrackingManager.getInstance().tagEvent("Map_download_attempt", new String[]{"success_status", "success_finish", "action_type", "map_extract_from_assets", "map_id", String.valueOf(guideAppMapId), "map_discover_channel", "guide_asset_extract", "with_articles", "no"});
				ElbedorHub.getInstance().requestSync();
			} catch(Exception ex) {
				Logger.d("MapProvider copyGuideAppMapIfNecessary", "copying map from assets failed: "+ex);
			}
			finally
			{
				try 
				{ 
					MapHelper.notifyUpdateDone(guideAppMapId); 
				}
				catch(Exception ex) {
					Logger.d("MapProvider copyGuideAppMapIfNecessary", "copying map from assets failed: "+ex);
				}
			}
		}
	}

	private String getExternalDbPath() {
		return getExternalDbPath(getContext());
	}

	private String getInternalDbPath() {
		return getInternalDbPath(getContext());
	}

	/**
	 * Always ends with a slash; initCommons checks that this folder exists before using it.
	 */
	private static String getExternalDbPath(Context context) {
		return context.getExternalFilesDir(null)+"/";
	}

	/**
	 * @return path to the internal db dir, always with final '/'
	 */
	public static String getInternalDbPath(Context context) {
		return context.getFilesDir()+"/";
	}

	public static String getDownloadedMapsDbPath(Context context) {
		return getInternalDbPath(context)+DATABASE_DOWNLOADED_MAPS;
	}

	/** @return true if the database of the map can be opened, otherwise false */
	public boolean existsDownloadedMapDb(int mapId) {
		// Opening also takes this map's lock, so the database is closed right away to release it.
		// db is then set to null so the finally block does not release the lock a second time.
		SQLiteDatabase db = null;
		try {
			db = getDownloadedMapDb(mapId);
			closeDownloadedMapDb(mapId, db);
			db = null;
			Logger.d("MapProvider.existsDownloadedMapDb", "map:"+mapId+", exists");
			return true;
		} catch (Exception e) {
			Logger.d("MapProvider.existsDownloadedMapDb", "map:"+mapId+" ex:"+e.toString());
			return false;
		} finally {
			if(db != null) {
				closeDownloadedMapDb(mapId, db);
			}
		}
	}

	public SQLiteDatabase getDownloadedMapsDb() {
		return getDownloadedMapsDb(true);
	}

	/**
	 * Fetches the provider object through a short-lived client and calls it directly;
	 * getLocalContentProvider yields the object only when the provider runs in this process.
	 */
	SQLiteDatabase getDownloadedMapsDb(boolean writeable) {
		ContentProviderClient client = getDownloadedMapsClient();
		DownloadedMapsProvider provider = (DownloadedMapsProvider) client.getLocalContentProvider();
		client.release();
		return writeable ? provider.getWriteableDatabase() : provider.getReadableDatabase();
	}

	public static String getAvailableMapsDbPath(Context context) {
		String res = getInternalDbPath(context)+DATABASE_AVAILABLE_MAPS;
		Logger.d("MapProvider.getAvailableMapsDbPath", "path "+ res);
		return res;
	}

	public String getAvailableMapsDbPath() {
		return getInternalDbPath()+DATABASE_AVAILABLE_MAPS;
	}

	/**
	 * Removes a downloaded map in this order: renderer entry, search index files, provider row,
	 * wiki folder, addon, map database, binary and both journal files, and then the caches. Path
	 * getters that need an existing file throw NotAvailableException and end the method at that
	 * step. The finally block still releases the client, ends the update notice and tags the
	 * delete event.
	 */
	public void deleteDownloadedMap(int id) throws NotAvailableException	{
		Logger.d("MapProvider.deleteDownloadedMap", "mapId:"+id);
		Map map = getDownloadedMap(id);
		AvailableMap avMap = getAvailableMap(id);
		ContentProviderClient client = getDownloadedMapsClient();
		// The wiki size is counted only when articles exist for the current language; otherwise
		// the tracked articles size is 0.
		double wikiSize = avMap.getWikiSizeLocalized();
		if (!isWikiAvailable(map.getMapId())) {
			wikiSize = 0;
		}
		try {
			MapRendererGL renderer = MapRendererGL.getInstance();
			if (renderer != null) {
				renderer.removeMap(id);
			}
			MapHelper.notifyUpdateStart(id);
			FileHelper.delete(getDownloadedMapAlgoliaPath(map));
			FileHelper.delete(getDownloadedMapBoundaryPath(map));
			client.delete(Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), Integer.toString(id)),null, null);
			deleteLocalizedWikiDirectory(map.getMapId());
			FileHelper.delete(getDownlaodedMapAddonPath(map));
			FileHelper.delete(getDownloadedMapDbPath(map));
			FileHelper.delete(getDownloadedMapBinPath(map));
			FileHelper.delete(getDownloadedMapUlmdbJournalPath(map));
			FileHelper.delete(getDownloadedMapAddondbJournalPath(map));
			clearDownloadedMapsCache(id);
		} catch (RemoteException ex) {
			throw new NotAvailableException(ex);
		} finally {
			client.release();
			MapHelper.notifyUpdateDone(id);
			// Bytes to megabytes: a map size of 52428800 gives 52428800 / 1048576 = 50.0 MB.
			// String.format uses the default locale for the decimal separator.
			final long divider = 1024L*1024L;
			TrackingManager.getInstance().tagEvent("Map_delete", new String[]{"map_id", String.valueOf(id), "with_articles", "yes", "map_size", String.format("%.1f %s", (double) avMap.getMapSize() / divider, "MB"), "articles_size", String.format("%.1f %s", wikiSize/divider, "MB")});
		}
	}

	public void deleteLocalizedWikiDirectory(int mapId) {
		// Repeats until no folder remains for the current UI language.
		while (isWikiAvailable(mapId)) {
			try {
				FileHelper.delete(getLocalLocalizedWikiDirectoryPath(mapId));
			} catch (NotAvailableException e) {
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e("MapProvider.deleteLocalizedWikiDirectory", e);
			}
		}
	}

	public DownloadedMap getDownloadedMap(int id) throws NotAvailableException {
		return getDownloadedMap(id, false);
	}
	
	/**
	 * ignoreCache skips the lookup, but the fresh result still replaces the cache entry. The names
	 * come from the catalogue row and everything else from the downloaded-maps row, so a map
	 * missing from either throws NotAvailableException.
	 */
	DownloadedMap getDownloadedMap(int id, boolean ignoreCache) throws NotAvailableException {
		
		if(!ignoreCache) {
			DownloadedMap map = downloadedMapCache.get(id);
			if(map != null) {
				return map;
			}
		}

		DownloadedMap map;
		Logger.d("getDownloadedMap", "loading map "+id);

		//get basic map data not related to the downloaded maps database from the available maps database

		final AvailableMap avMap = getAvailableMap(id);

		ContentProviderClient client = getDownloadedMapsClient();
		Logger.d("MapProvider.getDownloadedMap", "client is:"+client);
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), Integer.toString(id));
			c = client.query(uri, null, null, null, null);

			if (c == null) return null;
			boolean ok = c.moveToFirst();
			if (!ok) throw new NotAvailableException("downloaded map "+id+" not found");
        
			map = new DownloadedMap(id, avMap.getName(), avMap.getIName(),
				c.getDouble(c.getColumnIndex("COORD1_LATITUDE")),
				c.getDouble(c.getColumnIndex("COORD1_LONGITUDE")),
				c.getDouble(c.getColumnIndex("COORD2_LATITUDE")),
				c.getDouble(c.getColumnIndex("COORD2_LONGITUDE")),
				c.getDouble(c.getColumnIndex("LAST_LATITUDE")),
				c.getDouble(c.getColumnIndex("LAST_LONGITUDE")),
				c.getDouble(c.getColumnIndex("MIN_ZOOM")),
				c.getDouble(c.getColumnIndex("MAX_ZOOM")),
				c.getDouble(c.getColumnIndex("LAST_ZOOM")),
				c.getDouble(c.getColumnIndex("LAST_AZIMUTH")),
				c.getDouble(c.getColumnIndex("LAST_ELEVATION")),

				c.getString(c.getColumnIndex("COUNTRY")),
				c.getString(c.getColumnIndex("FILE_NAME")),
				c.getInt(c.getColumnIndex("VERSION")),
				c.getLong(c.getColumnIndex("MAP_DATE")),
			        avMap.getMapDate());

			// Fills the map's boundary data from the same cursor row before the map is cached.
			MapHelper.setBoundaries(c, map);
			
			downloadedMapCache.put(id, map);
		} catch (RemoteException ex) { throw new NotAvailableException(ex); }
		finally { if (c != null) c.close(); client.release(); }
		return map;
	}

	/**
	 * Returns an empty list, not an exception, when the cursor is null or the provider call fails.
	 */
	public List<Integer> getDownloadedMapIds() {
		List<Integer> ids = new ArrayList<>();
		ContentProviderClient client = getDownloadedMapsClient();
		Logger.d("MapProvider.getDownloadedMapIds", "client is:"+client);
		Cursor c = null;
		try {
			// Appending an empty segment addresses the whole table rather than a single map.
			Uri uri = Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), "");
			c = client.query(uri, null, null, null, null);

			if (c == null) return ids;

			c.moveToFirst();

			while (!c.isAfterLast())
			{
				ids.add(c.getInt(c.getColumnIndex("MAP_ID")));
				c.moveToNext();
			}

			Logger.d("MapProvider.getDownloadedMapIds", "ids: " + Arrays.toString(ids.toArray()));
		}
		catch (RemoteException ex) { Logger.w("MapProvider.getDownloadedMapIds", ex); }
		finally	{ if (c != null) c.close(); client.release(); }
		
		return ids;
	}

	/**
	 * Falls back to the default format when the catalogue row or its country row is missing; the
	 * lookup failure is reported and logged.
	 */
	public AddressFormat getAddressFormatForMapId(final int mapId) {
		AvailableMap availableMap = null;
		try {
			availableMap = getAvailableMap(mapId);
		} catch (NotAvailableException e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("MapProvider.getAddressFormatForCountry", e); 
		}

		return getAddressFormatForCountry(availableMap==null ? null : availableMap.getCountry());
	}
	
	AddressFormat getAddressFormatForCountry(String countryId) {
		
		Cursor c = null;
		
		if (countryId != null) {
			c = getContext().getContentResolver().query(AvailableMapsProvider.buildAddressFormatUri(countryId), 
					new String[] { "addressformat", "addressposition" }, 
					null, null, null);
		}
		
		try {
			// Only the first row is read; columns 0 and 1 follow the projection order, regex first
			// and then position.
			if (c != null && c.moveToFirst()) {
				return new AddressFormat(c.getString(0), c.getInt(1));
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		
		// Default when no country row is found: the regex captures a street name followed by a
		// trailing number, and position 2 puts the number after the street.
		return new AddressFormat("(.+)\\s+(\\d+)", 2);
	}

	public DownloadedMap getFirstDownloadedMap() throws NotAvailableException {
		ContentProviderClient client = getDownloadedMapsClient();
		Cursor c = null;
		try {
			// Ordered by MAP_NAME, so the alphabetically first map wins; any failure, including an
			// empty table, is wrapped in NotAvailableException.
			c = client.query(DownloadedMapsProvider.getContentUri(), null, null, null, "MAP_NAME");
			boolean ok = c.moveToFirst();
			if (!ok) throw new NotAvailableException("no downloaded maps");
			return getDownloadedMap(c.getInt(c.getColumnIndex("MAP_ID")));
		} catch (Exception ex) {
			throw new NotAvailableException(ex);
		} finally {
			if (c != null) { c.close(); }
			client.release();
		}
	}

	/**
	 * A cache hit skips the provider entirely; on a miss the cursor is closed on both the success
	 * path and the not-found path.
	 */
	public AvailableMap getAvailableMap(int id) throws NotAvailableException {
		AvailableMap map = availableMapCache.get(id);
		
		if(map != null)
		{
			Logger.d("MapProvider.getAvailableMap", "map with id "+id+"found in the cache");
			return map;
		}
		
		Logger.d("getAvailableMap", "loading map "+id);

		final String[] cols = {
			"_id",
			"MAP_ID",
			"NAME_EN",
			"map_name_localized",
			"R_FILE_NAME",
			"R_VERSION",
			"MAP_DATE",
			"COUNTRY",
			"country_name_localized",
			"wiki_count_localized",
			"R_FILE_SIZE",
			"wiki_size_localized",
			"UPDATED_TO_MAP_ID"
		};

		ContentProviderClient client = getAvailableMapClient();
        try {
            Cursor c = client.query(Uri.withAppendedPath(AvailableMapsProvider.getContentUri(), Integer.toString(id)), cols, null, null, null);
            if (c == null) {
                Logger.e("MapProvider." +
                        "getAvailableMap", "cursor was null, mapId:"+id);
                throw new NotAvailableException("failed to load map:"+id);
            }
            boolean ok = c.moveToFirst();

            if (!ok) { c.close(); throw new NotAvailableException("availablemap "+id+" not found"); }

            final String filename = DbHelper.get(c, "R_FILE_NAME", null);
            map = new AvailableMap(id, DbHelper.get(c, "NAME_EN", null), DbHelper.get(c, "map_name_localized", null),
                    DbHelper.getI(c, "wiki_count_localized", null), filename, DbHelper.getI(c, "R_VERSION", null),
                    DbHelper.getL(c, "MAP_DATE", null), DbHelper.get(c, "COUNTRY", null), DbHelper.get(c, "country_name_localized", null),
                    DbHelper.getI(c, "UPDATED_TO_MAP_ID", null), DbHelper.getD(c, "R_FILE_SIZE", null), DbHelper.getD(c, "wiki_size_localized", null));

            availableMapCache.put(id, map);
            c.close();

        } catch (RemoteException ex) { throw new NotAvailableException(ex); }
        finally { client.release(); }

        return map;
	}

	public GuideSize getGuideSize(int mapId) {
		GuideSize guideSize = null;
		try {
			// Returns null when the catalogue row cannot be loaded, so callers must check for
			// null.
			guideSize = new GuideSize(getAvailableMap(mapId).getMapSize(), getAvailableMap(mapId).getWikiSizeLocalized());
		} catch (NotAvailableException e) {
			e.printStackTrace();
		}
		return guideSize;
	}

	/**
	 * The addon file path is the map database path with Addon appended, so it needs the map
	 * database file to exist.
	 */
	public String getDownlaodedMapAddonPath(Map map) throws NotAvailableException {
		return getDownloadedMapDbPath(map)+"Addon";
	}

	String getDownloadedMapDbPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getDbFileName());
		Logger.v("MapProvider.getDownloadedMapDbPath", "filename:"+map.getDbFileName());
		if (!f.exists()) throw new NotAvailableException("Databasefile (ulmdb) could not be found");
		return f.toString();
	}

	private String getDownloadedMapBinPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getBinFileName());
		if (!f.exists()) throw new NotAvailableException("Binaryfile (ulmbin) could not be found");
		return f.toString();
	}

	/**
	 * Unlike the other path getters, the two journal getters do not require the file to exist, so
	 * deletion can be attempted whether or not a journal is present.
	 */
	private String getDownloadedMapUlmdbJournalPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getUlmdbJournalFileName());
		return f.toString();
	}

	private String getDownloadedMapAddondbJournalPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getAddondbJournalFileName());
		return f.toString();
	}

	public String getDownloadedMapAlgoliaPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getAlgoliaFileName());
		if (!f.exists()) throw new NotAvailableException("Algolia (idx) could not be found");
		return f.toString();
	}

	public String getDownloadedMapBoundaryPath(Map map) throws NotAvailableException {
		File f = new File(getLocalMapDirectoryPath(), map.getAlgoliaBoundaryFileName());
		if (!f.exists()) throw new NotAvailableException("Algolia Boundary (bidx) could not be found");
		return f.toString();
	}

	/**
	 * Rounds to four decimals for the cache key: 48.137154, 11.576124 becomes 48.1372-11.5761, and
	 * a negative latitude keeps its sign, as in -33.8688-151.2093. Points closer than the rounding
	 * share one entry.
	 */
	public ArrayList<Integer> getDownloadedMapIdsAt(double latitude, double longitude) {
		DecimalFormat df = new DecimalFormat("#.####");
		String key = df.format(latitude) + "-" + df.format(longitude);
		
		ArrayList<Integer> mapIds= mapIdsByCoordsCache.get(key);
		
		// Empty results are cached but never served from the cache, so coordinates outside every
		// map are queried again on each call.
		if(mapIds != null && mapIds.size() > 0) {
			return mapIds;
		}


		// The provider receives the full-precision coordinates; only the cache key is rounded.
		Uri uri = DownloadedMapsProvider.getContentUri().buildUpon()
				.appendQueryParameter("latitude", Double.toString(latitude))
				.appendQueryParameter("longitude", Double.toString(longitude))
				.build();

		Cursor c = getContext().getContentResolver().query(uri, new String[] { "MAP_ID" }, null, null, null);

		ArrayList<Integer> newMapIds = new ArrayList<>();
		if(c != null && c.moveToFirst()) {
			while(!c.isAfterLast()) {
				newMapIds.add(c.getInt(0));
				c.moveToNext();
			}
		}
		if(c != null) {
			c.close();
		}
		
		mapIdsByCoordsCache.put(key, newMapIds);
		
		return newMapIds;
	}

	/**
	 * Opens read-only and takes this map's lock; the caller must later call closeDownloadedMapDb
	 * with the same id.
	 */
	public SQLiteDatabase getDownloadedMapDb(int id) throws NotAvailableException {
		Map map = getDownloadedMap(id);
		return getDownloadedMapDb(map);
	}

	/**
	 * Blocks until the map's single permit is free. An interrupt is swallowed and the acquire is
	 * retried, so an interrupt never ends this wait.
	 */
	private void lockDownloadedMapDatabase(int mapId)
	{
		Semaphore lock;
		
		synchronized(DOWNLOADED_MAP_DB_LOCKS)
		{
			lock = DOWNLOADED_MAP_DB_LOCKS.get(mapId);
		
			if(lock==null)
				lock = new Semaphore(1);
			
			// Lookup and insert stay inside one synchronized block, so two threads never create
			// two semaphores for the same map.
			DOWNLOADED_MAP_DB_LOCKS.put(mapId, lock);
		}
		
		while(true)
		{
			try {
				lock.acquire();
				return;
			} catch (InterruptedException ex) {	}
		}
	}

	private void unlockDownloadedMapDatabase(int mapId)
	{		
		Semaphore lock;
		
		// Only the map lookup is synchronized, and the release happens outside the block; an id
		// that has never been locked is ignored.
		synchronized(DOWNLOADED_MAP_DB_LOCKS)
		{
			lock = DOWNLOADED_MAP_DB_LOCKS.get(mapId);
		}
			
		if(lock!=null)
			lock.release();
	}

	public SQLiteDatabase getDownloadedMapDb(Map map) throws NotAvailableException {
		Logger.v("MapProvider.getDownloadedMapDb", "filename:"+map.getDbFileName());
		// The file is opened before the lock is taken, so a second thread can hold an open handle
		// while it waits for the lock. Opening throws NotAvailableException when the database file
		// is missing, and no lock is taken in that case.
		SQLiteDatabase result = SQLiteDatabase.openDatabase(getDownloadedMapDbPath(map), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        
		//lock for this map
		if(result != null)
			lockDownloadedMapDatabase(map.getId());
		
		return result;
	}

	/**
	 * Closes the handle if it is still open and always releases the lock, so call it once per
	 * successful getDownloadedMapDb even when the handle is already closed.
	 */
	public void closeDownloadedMapDb(int mapId, SQLiteDatabase db) {
		if (db != null && db.isOpen()) db.close();

		//release for this map
		unlockDownloadedMapDatabase(mapId);
	}

	/**
	 * Builds the downloaded-map record from the first MAP_CONFIG row of the freshly installed map.
	 * The bounding box comes from CORD1/CORD2 and the start position from
	 * CENTER_LATITUDE/LONGITUDE, with zoom 15, azimuth 0 and elevation 0. The catalogue date fills
	 * both date arguments. The method is synchronized on this instance, so concurrent setups run
	 * one after another.
	 */
	public synchronized void onMapSetupSuccess(AvailableMap avMap) throws NotAvailableException, ExternalStorageWriteException {
		//add-data has changed. Read the values from the map database and create a matching DownloadedMap
		Logger.v("onMapSetupSuccess", avMap.toString()+", mapName:"+avMap.getMapName()+", iName:"+avMap.getIName());
		SQLiteDatabase db = null;
		try {
			// The catalogue map itself is used as the Map whose files are opened, so its files
			// must already be extracted.
			db = getDownloadedMapDb(avMap);

			Cursor c = db.query("MAP_CONFIG", null, null, null, null, null, null);
			boolean ok = c.moveToFirst();
			if (!ok) throw new NotAvailableException("map_config db entry of map "+avMap.getMapName()+" not found");
			DownloadedMap map = new DownloadedMap(avMap.getMapId(), avMap.getMapName(), avMap.getIName(),
					DbHelper.getD(c, "CORD1_LATITUDE", null), DbHelper.getD(c, "CORD1_LONGITUDE", null), DbHelper.getD(c, "CORD2_LATITUDE", null),
					DbHelper.getD(c, "CORD2_LONGITUDE", null), DbHelper.getD(c, "CENTER_LATITUDE", null), DbHelper.getD(c, "CENTER_LONGITUDE", null),
					DbHelper.getD(c, "MIN_ZOOM", null), DbHelper.getD(c, "MAX_ZOOM", null), 15, 0, 0, avMap.getCountry(),
					avMap.getFileNamePrefix(), avMap.getVersion(), avMap.getMapDate(), avMap.getMapDate());
			c.close();
			// Must be closed before addDownloadedMapToDatabase, which opens the same map database
			// again and would otherwise wait forever on this map's semaphore.
			closeDownloadedMapDb(avMap.getMapId(), db);
			db = null;
			addDownloadedMapToDatabase(map);
			clearDownloadedMapsCache(avMap.getMapId());
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			// This timestamp is compared by copyGuideAppMapIfNecessary with the app file's
			// modification time.
			prefs.edit().putLong("prefguidesmapdate", System.currentTimeMillis()).apply();
		}
		finally {
			if(db != null) {
				closeDownloadedMapDb(avMap.getMapId(), db);
			}
		}
	}

	/** must already exist in available maps db 
	 * @throws ExternalStorageWriteException */
	void addDownloadedMapToDatabase(DownloadedMap map) throws NotAvailableException, ExternalStorageWriteException  {
		// Row values for the downloaded-maps provider: _id and MAP_ID both hold the map id, and
		// ACTIVE starts at 0. Azimuth and elevation are not stored by this insert.
		ContentValues val = new ContentValues();
        val.put("_id", map.getMapId());
        val.put("MAP_ID", map.getMapId());
        val.put("MAP_NAME", map.getIName());
        val.put("COORD1_LATITUDE", map.coord1_lat);
        val.put("COORD1_LONGITUDE", map.coord1_long);
        val.put("COORD2_LATITUDE", map.coord2_lat);
        val.put("COORD2_LONGITUDE", map.coord2_long);
        val.put("MIN_ZOOM", map.min_zoom);
        val.put("MAX_ZOOM", map.max_zoom);
        val.put("LAST_LATITUDE", map.last_lat);
        val.put("LAST_LONGITUDE", map.last_long);
        val.put("LAST_ZOOM", map.last_zoom);

        val.put("COUNTRY", map.country);
		val.put("FILE_NAME", map.getFileNamePrefix());
        val.put("VERSION", map.getVersion());
        val.put("MAP_DATE", map.getMapDate());
        val.put("ACTIVE", 0);
        
        final ContentProviderClient client = getContext().getContentResolver().acquireContentProviderClient(DownloadedMapsProvider.getContentUri());
        try {
        	// An existing row means this is an update: the old row is deleted and the map removed
        	// from the renderer before the new row goes in. If the map is not downloaded yet, the
        	// lookup throws and the catch below treats it as a fresh install.
        	int mapId = map.getId();
        	//throws if the map is not downloaded yet
        	getDownloadedMap(mapId);
    			
    			try {
    				client.delete(Uri.withAppendedPath(DownloadedMapsProvider.getContentUri(), Integer.toString(map.getId())),"", null);
    			} catch (RemoteException ex) {
					Logger.e("addDownloadedMapToDatabase", "something went wrong deleting old map during update");
    				throw new NotAvailableException(ex); 
    			}
    		
    		MapRendererGL renderer = MapRendererGL.getInstance();
    		if(renderer != null) {
    			renderer.removeMap(mapId);
    		}
        } catch(NotAvailableException ex) {
    		Logger.d("addDownloadedMapToDatabase", "nothing to update");
        	}
        
        
        
        try {
        	// The row is inserted first because getDownloadedMapDb below finds the map through
        	// getDownloadedMap.
        	client.insert(DownloadedMapsProvider.getContentUri(), val);
        	
    		com.elbedor.android.maprenderergl.entities.Map m = new com.elbedor.android.maprenderergl.entities.Map();
    		m.setMapID(map.getId());

    		// Throws NotAvailableException when the binary file is missing, before any style or
    		// renderer work is done.
    		m.setUlmbin(new File(getDownloadedMapBinPath(map)));

    		SQLiteDatabase db = null;
    		try
    		{
				ContentProviderClient avClient = getAvailableMapClient();
				Cursor cIsLatin = avClient.query(AvailableMapsProvider.getContentUriCountry(getAvailableMap(m.getMapID()).getCountry()), new String[]{"NON_LATIN"}, null, null, null);
				cIsLatin.moveToFirst();
				Logger.d("RendererHelper.addMap", "cIsLatin columnCount " + cIsLatin.getColumnCount()+" rowCount "+cIsLatin.getCount());
				// A null NON_LATIN value for the map's country selects the localized label style,
				// and any other value selects both.
				m.setLanguageStyle(cIsLatin.isNull(0) ? com.elbedor.android.maprenderergl.entities.Map.LanguageStyle.LANGUAGE_STYLE_LOCALIZED : com.elbedor.android.maprenderergl.entities.Map.LanguageStyle.LANGUAGE_STYLE_BOTH);
				cIsLatin.close();
				avClient.release();
    			
    			// Takes this map's lock; closeDownloadedMapDb releases it right after the
    			// stylesheet columns are read, or the finally block releases it on failure.
    			db = getDownloadedMapDb(m.getMapID());
    			
    			Cursor cMapDB=null;
    			
    			// Older map databases may lack one or both stylesheet columns; with neither, the
    			// style falls back to the name original and the timestamp 0.
    			if(DbHelper.hasColumn(db, "MAP_CONFIG", "STYLESHEET_CREATED_AT"))
    			{
    				cMapDB = (db.rawQuery("SELECT STYLESHEET_CREATED_AT, STYLESHEET_NAME FROM MAP_CONFIG LIMIT 1;", null));	
    			}
    			else if(DbHelper.hasColumn(db, "MAP_CONFIG", "STYLESHEET_NAME")) {
    				cMapDB = (db.rawQuery("SELECT STYLESHEET_NAME FROM MAP_CONFIG LIMIT 1;", null));	
    			}
    			
    			final boolean okMapDBMovedToFirst=cMapDB!=null && cMapDB.moveToFirst();
    			
    			m.setStyle(new Stylesheet(okMapDBMovedToFirst && DbHelper.hasColumn(cMapDB, "STYLESHEET_NAME") ? cMapDB.getString(cMapDB.getColumnIndex("STYLESHEET_NAME")) : "original", okMapDBMovedToFirst && DbHelper.hasColumn(cMapDB, "STYLESHEET_CREATED_AT") ? cMapDB.getLong(cMapDB.getColumnIndex("STYLESHEET_CREATED_AT")) : 0));
    			
    			if(cMapDB!=null) cMapDB.close();
    			
    			closeDownloadedMapDb(m.getMapID(), db);
    			db=null;
    			
    			// Example: the style name original with timestamp 0 gives original_0, which is
    			// looked up as styles/original_0 in the assets and in the app's private
    			// rendererassets/styles folder.
    			String dirname = m.getStyle().getName()+"_"+m.getStyle().getCreatedAt();
				String path = "styles";

    			String dirInAssets = path + File.separator + dirname;
    			File dir = new File(getContext().getDir("rendererassets", 0), path);
    			File sDir = new File(dir, dirname);

    			//download the style if it is neither in the assets nor already downloaded
    			if(!FileHelper.assetDirExists(dirInAssets, context) && !(sDir.exists() && sDir.isDirectory())) {
    				
	    			// Download path: make sure the styles folder exists, and remove a
	    			// non-directory entry left at the target name. Then fetch <dirname>.zip as
	    			// style.zip, unzip it into the styles folder and delete the zip. A failed zip
	    			// delete only logs a warning.
	    			if(!dir.exists() && !dir.mkdirs())
	    				throw new ExternalStorageWriteException(new IOException("Could not download Style (could not create directory)"));
	    			
	    			if(sDir.exists() && !sDir.delete())
	    				throw new ExternalStorageWriteException(new IOException(sDir+" exists and could not be deleted"));
	    			
	    			final File file = new File(dir, "style.zip");
	    			
	    			// A socket timeout during this download is rethrown as NotAvailableException
	    			// by the catch below.
	    			FileHelper.downloadFile(ElbedorHub.serverUrl("https://download.example/v5_android/"+dirname+".zip"), file.getParent(), file.getName(), null);
	    			
	    			FileHelper.unZip(file.getPath(), file.getParent());
	    			
	    			if(!file.delete())
	    				Logger.w("MapProvider.addDownloadedMapToDatabase", "Could not delete "+file.getAbsolutePath());
    			}
    			
    			 
    			// Runs after the style is in place and before the renderer is told about the map.
    			HubDb.updateDbPois(context.getContentResolver(), map);
    			
    			MapRendererGL renderer = MapRendererGL.getInstance();
    			if(renderer != null) {
				renderer.addMap(m);
    			}
    			
    			Logger.d("addDownloadedMapToDatabase", "insert executed");
    		}
    		catch(NotAvailableException ex)
    		{
    			Logger.d("addDownloadedMapToDatabase", "NotAvailableException mapId: "+m.getMapID()+" Exception: "+ex);
    			// Rethrown unchanged after logging, so the caller sees the original cause; the
    			// provider row inserted above stays in place.
    			throw ex;
    		}
			catch(SocketTimeoutException ex)
            {
    		    Logger.d("addDownloadedMapToDatabase", "SocketTimeoutException mapId: "+m.getMapID()+" Exception: "+ex);
                ex.printStackTrace();
                throw new NotAvailableException(ex);
            }
    		finally
    		{
    			if(db!=null)
    				closeDownloadedMapDb(m.getMapID(), db);
    		}
        } catch (RemoteException ex) { throw new NotAvailableException(ex); }
        finally { client.release(); }
	}

	/**
	 * The returned client must be released by the caller once its queries are done.
	 */
	public ContentProviderClient getDownloadedMapsClient() {
		return getContext().getContentResolver().acquireContentProviderClient(DownloadedMapsProvider.getContentUri());
	}

	public ContentProviderClient getAvailableMapClient() {
		return getContext().getContentResolver().acquireContentProviderClient(AvailableMapsProvider.getContentUri());
	}
	
	/**
	 * Finds the boundary by its id in the map's boundary search index and caches only found
	 * entries. It returns null when the index or the entry is missing, and such misses are looked
	 * up again on the next call. Key example: boundary 7 in map 42 gives 7|42.
	 */
	public OfflineBoundaryHierarchy getBoundaryOfMap(int mapId, int boundaryId) throws NotAvailableException
	{
		String key = boundaryId+"|"+mapId;
		OfflineBoundaryHierarchy offlineBoundaryHierarchy = boundaryCache.get(key);
		
		if(offlineBoundaryHierarchy==null)
		{
			Index<BoundaryIndexable> boundaryIndex = PoiProvider.getInstance(getContext()).getAlgoliaBoundaryIndex(mapId);
			if (boundaryIndex != null) {
				BoundaryIndexable boundaryIndexable = boundaryIndex.getEntryByUID(Integer.toString(boundaryId));
				if(boundaryIndexable != null)
				{
					offlineBoundaryHierarchy =  new OfflineBoundaryHierarchy(boundaryIndexable, mapId);
					boundaryCache.put(key, offlineBoundaryHierarchy);
				}
			}
		}
		
		return offlineBoundaryHierarchy;
	}
	
	/**
	Counts the number of downloaded maps in the device's local database.
	*/
	/*Call only when necessary*/
	int countDownloadedMaps() {
		// Returns 0 when the provider call fails, which hasDownloadedMaps reads as no maps.
		ContentProviderClient client = getDownloadedMapsClient();
		Cursor c = null;
		try {
			c = client.query(DownloadedMapsProvider.getContentUri(), null, null, null, null);
			return c.getCount();
		} 
		catch (RemoteException e) {
			GoogleAnalyticsTracking.exception(e, false);
			Logger.e("MapProvider.countDownloadedMaps", e); 
		} finally { 
			if (c != null) {
				c.close();
			}
			client.release();
		}
		
		return 0;
	}

    /**
     * True only for a downloaded map whose support status is anything other than fully supported;
     * a map that is not downloaded gives false.
     */
    public boolean isMapUpdateAvailable(int mapId) {
	    DownloadedMap dlMap = null;
	    try {
	        dlMap = getDownloadedMap(mapId);
        } catch (NotAvailableException ignored) {
	    }
	    return (dlMap != null ? (dlMap.getSupportStatus() != Const.MapSupportStatus.MAP_FULLY_SUPPORTED) : false);
    }
    
    /**
     * A higher enum ordinal counts as worse, and starting from fully supported the result only
     * moves toward later constants. Maps that fail to load are skipped, so having no downloaded
     * maps yields fully supported.
     */
    public Const.MapSupportStatus getWorstMapSupportStatus(){
		List<Integer> mapIds = getDownloadedMapIds();
		Const.MapSupportStatus worstSupportStatus = Const.MapSupportStatus.MAP_FULLY_SUPPORTED;
		for (Integer mapId : mapIds) {
			DownloadedMap m=null;
			try {
				m = getDownloadedMap(mapId);
			} catch (NotAvailableException e) { 
			}
			if (m== null)
				continue;
			Const.MapSupportStatus supportStatus = m.getSupportStatus();
			if (worstSupportStatus.ordinal() < supportStatus.ordinal()) {
				worstSupportStatus = supportStatus;
			}
		}
		return worstSupportStatus;
	}

	/** false for a single-map guide app. */
	public boolean isMultiMapMode() {
		return !CityMaps2GoApplication.get().isGuideApp();
	}

	/**
	 * Created lazily inside the synchronized getter, so at most one provider exists per
	 * MapProvider.
	 */
	private InAppProvider inAppProvider;

	/** The Play store's billing provider; other stores' in-app purchase is not available. */
	public synchronized InAppProvider getInAppProvider() throws NotAvailableException {
		// Any store setting other than play throws before a provider is created.
		if (!"play".equals(ElbedorBuildConfig.getIapStore())) throw new NotAvailableException("in-app purchase not available");
		if (inAppProvider == null) inAppProvider = new PlayInAppProvider();
		return inAppProvider;
	}

	public boolean isBillingReady() throws NotAvailableException {
		return getInAppProvider().isBillingReady();
	}

	public void setupBilling(Activity activity, boolean restoreTransactions) throws NotAvailableException {
		getInAppProvider().setupBilling(activity, restoreTransactions);
	}

	/**
	 * Stored under the key plus; setting it to false does not undo a permanent ad-free unlock
	 * granted earlier.
	 */
	public void setPlusPackage(boolean hasPlus) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("plus", hasPlus).apply();
		// The plus package makes the user Pro: no ads.
		if (hasPlus) UnlockHelper.getInstance(getContext()).setPermanentlyAdFree();
	}

	public static boolean hasPlusPackage(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("plus", false);
	}

	public static boolean hasConsumedPromotion(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("promoConsumed", false);
	}

	public void setDownloadedMapNormalized(int mapId, int normalized) {
		// The values are bound as arguments rather than concatenated, and the caches for this map
		// are then cleared.
		getDownloadedMapsDb(true).execSQL("UPDATE maps SET normalized=? WHERE MAP_ID=?", new Object[]{normalized, mapId});
		clearDownloadedMapsCache(mapId);
	}
}
