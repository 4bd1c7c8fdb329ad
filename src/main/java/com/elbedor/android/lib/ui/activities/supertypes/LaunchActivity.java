/*
 * Prepares the app the first time a launch activity is created in a process, then offers shared
 * behaviour to its subclasses. setupApp starts a background promotion download, checks legacy map
 * data, registers every downloaded map with the renderer, migrates a local database, clears a tile
 * cache folder and may start a normalize thread. The static setupDone flag makes all later calls
 * return at once. Billing setup always follows app setup. Any setup failure shows an error and
 * finishes the activity. While resumed, the activity receives native renderer errors, and it
 * supplies a common options menu.
 */
package com.elbedor.android.lib.ui.activities.supertypes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.ExternalStorageMissingException;
import com.elbedor.android.lib.common.exceptions.ExternalStorageWriteException;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.exceptions.SetupFailed;
import com.elbedor.android.lib.common.helpers.DbHelper;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.FileHelper;
import com.elbedor.android.lib.common.helpers.LegacyHelper;
import com.elbedor.android.lib.common.helpers.NotificationHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.NormalizeWikiAsnycTask;
import com.elbedor.android.lib.ui.activities.ListHelpActivity;
import com.elbedor.android.lib.ui.activities.SettingsActivity;
import com.elbedor.android.lib.ui.views.SettingsItemView;
import com.elbedor.android.maprenderergl.MapRendererGL;
import com.elbedor.android.maprenderergl.entities.Map;
import com.elbedor.android.maprenderergl.entities.Stylesheet;
import com.elbedor.android.maprenderergl.interfaces.ErrorListener;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Implements ErrorListener so that native renderer failures are reported through reportError as a
 * blocking dialog.
 */
public class LaunchActivity extends ActionBarActivity implements ErrorListener {
	
	/**
	 * Passed through ElbedorHub.serverUrl before each request rather than used as is.
	 */
	private static final String CONF_URL_PROMOTION = "https://download.maps.example/CMTGSIMWhiteList-Android.json";
	
	/**
	 * Static, so it is shared by every instance in the process. It is set only after every setup
	 * step succeeds, so a failed setup is retried on the next creation.
	 */
	private static boolean setupDone = false;
	
	/**
	 * Shared by startNormalizeTask, which is static and synchronized, so both fields are guarded
	 * by the class lock there.
	 */
	public static NormalizeWikiAsnycTask normalizeTask = null;
	/**
	 * Cleared whenever startNormalizeTask starts a fresh task.
	 */
	public static boolean rerunNormalizeTaskWhenDone = false;
	
    protected SystemBarTintManager tintManager;
	
	@Override
	protected void onStart() {
		Logger.v("LaunchActivity.onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.v("LaunchActivity.onStop()");
		super.onStop();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Re-registered on every resume, so native errors get reported through the activity that
		// is now in front.
		MapRendererGL.setErrorListener(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("LaunchActivity.onCreate(Bundle)");
		super.onCreate(savedInstanceState);
		
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// The status bar gets an opaque tint, while the navigation bar tint is enabled with alpha
		// 0, which leaves it fully transparent.
		tintManager.setStatusBarAlpha(1.0f);
		tintManager.setStatusBarTintColor(Color.parseColor("#ef4f3d"));
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setNavigationBarAlpha(0.0f);
		
		// setupApp runs first so that billing is only set up once maps and databases are ready. If
		// any setup step throws, setupBilling is skipped.
		try {
			setupApp();
			setupBilling();
		}
		catch (SetupFailed | ExternalStorageMissingException | ExternalStorageWriteException | NotAvailableException e) {
			showErrorAndQuit(R.string.external_storage_error);
		}
	}

	/**
	 * Not a lifecycle callback; subclasses can call it with setup false to skip setup. Unlike
	 * onCreate(Bundle), it sends setup failures to analytics and the log, and it records launch
	 * statistics.
	 */
	public void onCreate(Bundle savedInstanceState, boolean setup) {	
		Logger.v("LaunchActivity.onCreate(Bundle, boolean)");
		super.onCreate(savedInstanceState);
		
		if (setup)
		{
			try {
				setupApp();
				setupBilling();
			}
			catch (SetupFailed e){
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e(null, e);
				showErrorAndQuit(R.string.external_storage_error);
			}
			catch (ExternalStorageMissingException e){
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e(null, e);
				showErrorAndQuit(R.string.external_storage_error);
			}
			catch (ExternalStorageWriteException e) {
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e(null, e);
				showErrorAndQuit(R.string.external_storage_error);			
			}
			catch (NotAvailableException e) {
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e(null, e);
				showErrorAndQuit(R.string.external_storage_error);
			}
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor spe = sp.edit();
		// The round trip through java.sql.Date keeps the same millisecond value as
		// System.currentTimeMillis().
		java.util.Date uDate = new java.util.Date(System.currentTimeMillis());
		Date nowDate = new Date(uDate.getTime());
		// The first launch time is written only once and never overwritten.
		if ( !sp.contains("firstappstart") ){
			spe.putLong("firstappstart", nowDate.getTime());
		}
		// This increment runs after setupBilling, so setupBilling reads the count from before this
		// launch.
		int numStarts = sp.getInt("appstarts", 0);
		numStarts++;
		spe.putInt("appstarts", numStarts);
		spe.commit();
	}	

	/**
	 * Runs only in multi-map mode, when an in-app provider exists and billing is not yet ready. A
	 * NotAvailableException from MapProvider just skips billing.
	 */
	public void setupBilling() {
		try {
			boolean bShouldRestoreTransactions = true;
			if (MapProvider.getInstance().isMultiMapMode() && 
					MapProvider.getInstance().getInAppProvider() != null) {
				if (MapProvider.getInstance().isBillingReady()){
					Logger.d("LaunchActivity.setupBilling","skipping, already setup up.");
				}
				else {
					int versionCode = CityMaps2GoApplication.get().getAppVersionCode();
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					int savedVersionCode = sp.getInt("versioncodewhenlastalertshown", 1);
					int numStarts = sp.getInt("appstarts", 1);
					// Restoring is skipped only when the stored version is not older than the
					// current one and this is not a first start. Example: stored 1 (the default)
					// and current 5 gives 1>=5 false, so it restores. Stored 5, current 5 and 3
					// starts gives false, so it does not restore.
					if ( savedVersionCode >= versionCode && numStarts > 1 ){
						bShouldRestoreTransactions = false;
					}
					Logger.d("LaunchActivity.setupBilling", "savedVersionCode "+savedVersionCode+" numStarts "+numStarts+" restoring transactions "+bShouldRestoreTransactions);
					MapProvider.getInstance().setupBilling(this, bShouldRestoreTransactions);
				}
			}
		} catch (NotAvailableException e) {
			Logger.d("LaunchActivity.setupBilling","skipping, in app purchase not available");
		}
	}

	private void loadPromotion(boolean forcePlus) {
		Logger.v("LaunchActivity.loadPromotion");
		// The fetch runs only when not factory-unlocked, when no promotion is consumed, when there
		// is no plus package and when this is not the package named here.
		if ( !forcePlus && !MapProvider.hasConsumedPromotion(getApplicationContext()) &&
				!MapProvider.hasPlusPackage(getApplicationContext()) && !getPackageName().equals("com.elbedor.android.citymaps2gofull")){
			new LoadPromotionAsyncTask().execute(new Object[]{});
		}
	}
	
	/**
	 * Fetches the promotion JSON on a background thread and stores it in default preferences under
	 * "promoJson". There is no result or callback; other code reads the preference.
	 */
	private class LoadPromotionAsyncTask extends AsyncTask<Object,Object,Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Logger.v("LaunchActivity.LoadPromotionAsyncTask","start");
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(ElbedorHub.serverUrl(CONF_URL_PROMOTION));
			HttpResponse resp;
			try {
				resp = httpclient.execute(request);
				String json = EntityUtils.toString(resp.getEntity(), "utf-8");
				
				// An empty response leaves any previously stored promotion untouched.
				if ( StringHelper.isEmpty(json) ){
					Logger.d("LoadPromotionAsyncTask", "no json");
					return null;
				}
				Logger.d("LoadPromotionAsnycTask","storing json to preference");
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("promoJson", json).commit();
				Logger.d("LoadPromotionAsnycTask","done");
			} catch(IOException e){
				Logger.w("Could not load promotion, probably offline");
			} catch (Exception e) {
				GoogleAnalyticsTracking.exception(e, false);
				Logger.e("LoadPromotionAsyncTask", e);
			}
			return null;
		}
		
	}
	
    @Override
    public void reportError(final String message ) {
        final String appName = CityMaps2GoApplication.get().getAppName();
        String exMsg = "NativeError:" + message.replace("\n", ";");

        GoogleAnalyticsTracking.exception(exMsg, true);
        Logger.e(exMsg, true);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                    builder.setMessage(getString(R.string.native_crash, appName))
                            .setPositiveButton(R.string.contact_elbedor_support, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                   DeviceHelper.startImplicitIntent(LaunchActivity.this, SettingsItemView.getSupportIntent(LaunchActivity.this, message));
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    LaunchActivity.this.finish();
                                }
                            })
                            .setCancelable(false);

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }catch (Exception e){
            // we do not want to have any errors here.
            Logger.w("reportError", "Failed to show dialog to the user on native error: " + e);
        }
    }


	public void showErrorAndQuit(int stringID) {
		NotificationHelper.showErrorAndFinish(getString(stringID), this);
	}
	
	/**
	 * Builds one Map per row of the downloaded maps table, with its ulmbin file, language style
	 * and stylesheet. All of them are passed to the renderer in a single addMaps call. A map whose
	 * own database throws NotAvailableException is left out.
	 */
	public void setupMaps() throws NotAvailableException{
		List<Map> downloadedMaps = new ArrayList<Map>();
	
		String mapDirectory = MapProvider.getInstance().getLocalMapDirectoryPath();
		SQLiteDatabase mapsDb = MapProvider.getInstance().getDownloadedMapsDb();
		// Opened read-only and without localized collators; it is only used to look up the
		// NON_LATIN flag for each country.
		SQLiteDatabase availableMapsDb = SQLiteDatabase.openDatabase(MapProvider.getInstance().getAvailableMapsDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
		
		String[] cols = {"MAP_ID","COUNTRY", "FILE_NAME"};
		String table = "maps";

		
		Cursor c = mapsDb.query(table, cols, null, null, null, null, null, null);
		
		int numMaps = c.getCount();
		
		c.moveToFirst();
		
		// The cursor is advanced by hand, so both the success path and the catch path must call
		// moveToNext. Without it the next pass would read the same row again.
		for ( int i=0; i<numMaps; i++){
			Map map = new Map();
			map.setUlmbin(new File(mapDirectory, c.getString(c.getColumnIndexOrThrow("FILE_NAME")) + ".ulmbin"));
			map.setMapID(c.getInt(c.getColumnIndexOrThrow("MAP_ID")));
			try {
				// The country ID comes from the available-map metadata for this map ID, not from
				// the COUNTRY column of the downloaded maps table.
				Cursor cIsLatin = availableMapsDb.rawQuery("SELECT NON_LATIN FROM COUNTRIES WHERE COUNTRY_ID=? LIMIT 1;", new String[] { MapProvider.getInstance().getAvailableMap(map.getMapID()).getCountry() });
				boolean hasCountryRow = cIsLatin.moveToFirst();
				Logger.d("setupMaps","cIsLatin columnCount "+cIsLatin.getColumnCount()+" rowCount "+cIsLatin.getCount());
				// A NULL NON_LATIN value, or no row for the country, selects localized labels only.
				// Any non-NULL value selects both label styles.
				map.setLanguageStyle(!hasCountryRow || cIsLatin.isNull(0) ? Map.LanguageStyle.LANGUAGE_STYLE_LOCALIZED : Map.LanguageStyle.LANGUAGE_STYLE_BOTH);
				cIsLatin.close();
                // read the map's stylesheet from its own database
				SQLiteDatabase mapDB = MapProvider.getInstance().getDownloadedMapDb(map.getMapID());
				Cursor cMapDB = null;
				// Handles older MAP_CONFIG schemas: one with both columns, one with only the name,
				// or neither, in which case cMapDB stays null.
				if (DbHelper.hasColumn(mapDB, "MAP_CONFIG", "STYLESHEET_CREATED_AT")) {
					cMapDB = mapDB.rawQuery("SELECT STYLESHEET_CREATED_AT, STYLESHEET_NAME FROM MAP_CONFIG LIMIT 1;", null);
				}else if (DbHelper.hasColumn(mapDB, "MAP_CONFIG", "STYLESHEET_NAME")) {
					cMapDB = mapDB.rawQuery("SELECT STYLESHEET_NAME FROM MAP_CONFIG LIMIT 1;", null);
				}
				boolean okMapDBMovedToFirst = false;
				if (cMapDB != null){
					okMapDBMovedToFirst = cMapDB.moveToFirst();
				}
				// When the row or a column is missing, the stylesheet falls back to the name
				// "original" with timestamp 0.
				map.setStyle(new Stylesheet(okMapDBMovedToFirst && DbHelper.hasColumn(cMapDB, "STYLESHEET_NAME") ? cMapDB.getString(cMapDB.getColumnIndex("STYLESHEET_NAME")) : "original",
                                            okMapDBMovedToFirst && DbHelper.hasColumn(cMapDB, "STYLESHEET_CREATED_AT") ? cMapDB.getLong(cMapDB.getColumnIndex("STYLESHEET_CREATED_AT")) : 0));
				if (cMapDB != null){
					cMapDB.close();
				}
				// Handed back to MapProvider, which opened it, instead of being closed directly.
				MapProvider.getInstance().closeDownloadedMapDb(map.getMapID(), mapDB);
				Logger.d("setupMaps","Adding map "+map);
				c.moveToNext();
				downloadedMaps.add(map);
				
			}catch (NotAvailableException nae) {
				Logger.d("setupMaps","couldn't open downloaded map database for mapID "+map.getMapID()+", reason "+nae);
				c.moveToNext();
			}
		}
		
		c.close();
		availableMapsDb.close();
		
		MapRendererGL.getInstance(this).addMaps(downloadedMaps);
	}
	
	/**
	 * Synchronized together with the static flag so that setup runs once per process. The order
	 * matters: maps are registered before the hub database copy, and the flag is set before the
	 * normalize task starts.
	 */
	public synchronized void setupApp() throws SetupFailed, ExternalStorageMissingException, ExternalStorageWriteException, NotAvailableException {
		Logger.v("LaunchActivity.setupApp");
		if (setupDone){
			Logger.d("LaunchActivity.setupApp","skipping setup, already done");
			return;
		}
		boolean factoryUnlocked = CityMaps2GoApplication.get().isFactoryUnlocked();

		loadPromotion(factoryUnlocked);
		
		if (MapProvider.getInstance().isMultiMapMode()) {
			LegacyHelper.checkForNormalizedMaps(getApplicationContext());
		}
		
		setupMaps();

        LegacyHelper.copyLocalDbToHubDb(getApplicationContext());
		
		// getExternalFilesDir returns null when external storage is unavailable, so the cache
		// cleanup is skipped in that case.
		File tileCacheDir = getExternalFilesDir(null);
		if (tileCacheDir != null && FileHelper.exists(tileCacheDir + "/cache/")) {
			FileHelper.deleteRecursive(tileCacheDir + "/cache/");
        }
		
		setupDone = true;
		startNormalizeTask(false);
		Logger.d("LaunchActivity.setupApp","done");
	}
	
	
	/**
	 * Acts only on devices older than Honeycomb, because of the negated check. A finished task
	 * reference is dropped, and a new task starts when none is held or when forceRestart is true.
	 */
	public static synchronized void startNormalizeTask(boolean forceRestart) {
		if ( !DeviceHelper.isHoneycombOrNewer() ){
			Logger.v("LaunchActivity.startNormalizeTask", "ignore:" + forceRestart + ", task:" + normalizeTask);
			if ( normalizeTask != null && !normalizeTask.isAlive() ){
				Logger.d("LaunchActivity.startNormalizeTask","dead. setting to null");
				normalizeTask = null;
			}
			if (normalizeTask == null || forceRestart){
				rerunNormalizeTaskWhenDone = false;
				normalizeTask = new NormalizeWikiAsnycTask();
				normalizeTask.start();
			}
		}
	}
	
	public void showDownloadErrorAndQuit(){
		NotificationHelper.showErrorAndFinish("Download failed. Please try again later.", this);
	}

    /**
     * Gives subclasses access to the tint manager that was configured in onCreate.
     */
    public SystemBarTintManager getTintManager() {
        return this.tintManager;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // Subclasses share this menu, which holds the settings and help entries handled below.
	    inflater.inflate(R.menu.activity_default, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Home, settings and help are reported as consumed. Home finishes this activity, and any
		// other item is left to the superclass.
		boolean consumed = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if ( item.getItemId() == R.id.menu_settings){
			Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(i);
		} else if ( item.getItemId() == R.id.menu_help ){
			Intent i = new Intent(getApplicationContext(), ListHelpActivity.class);
			startActivity(i);
		}  else {
            consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
}
