/*
 * Runs as a GcmNetworkManager task. runTask downloads the config, records the run time on success
 * and broadcasts the outcome to ConfigDownloadedReceiver. On success it also starts
 * CollectorService with EXTRA_CONFIG_UPDATED. The body must parse as ConfigSettingsStatusResult
 * before it is stored. Storing goes through a temporary file, so the file at getConfigFilePath is
 * only replaced by a body that parsed. ConfigLoader reads that same path.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.CollectorService;
import com.talvato.android.quinoa.lib.ConfigDownloadedReceiver;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the config, stores it when it parses, and tells ConfigDownloadedReceiver how it went
 * (passing on a testing feature from the task's extras). A new config restarts CollectorService.
 * A failed download is retried.
 */
public class ConfigDownloadService extends BaseGcmTaskService {
	public static final String TAG = "ConfigDownloadService";
	public static final String EXTRA_TESTING_FEATURE = "extra_testing_feature";

	/**
	 * Shared with ConfigLoader, so the writer and the readers agree on one file in app-private
	 * storage.
	 */
	public static String getConfigFilePath(QuinoaContext quinoaContext) {
		return new File(quinoaContext.getContext().getFilesDir(), "quinoa_config.json").getAbsolutePath();
	}

	@Override
	public void initializeTask(QuinoaContext quinoaContext) {
	}

	@Override
	public int runTask(TaskParams taskParams) {
		QuinoaContext quinoaContext = getQuinoaContext();
		boolean success = download(quinoaContext);
		if (success) {
			// Only successful downloads update the last execution time kept under TAG.
			new ScheduledServiceManager(quinoaContext, new TimeHelper()).saveLastExecutionTime(TAG);
		}

		Intent result = quinoaContext.createIntent(ConfigDownloadedReceiver.class)
				.putExtra(ConfigDownloadedReceiver.EXTRA_SUCCESS, success);
		Bundle extras = taskParams.getExtras();
		// The testing feature is copied only when the task was scheduled with it, so the receiver
		// gets the extra exactly when the scheduler set it.
		if (extras.containsKey(EXTRA_TESTING_FEATURE)) {
			result.putExtra(EXTRA_TESTING_FEATURE, extras.getSerializable(EXTRA_TESTING_FEATURE));
		}
		quinoaContext.getContext().sendBroadcast(result);

		if (success) {
			quinoaContext.startService(quinoaContext.createIntent(CollectorService.class)
					.putExtra(CollectorService.EXTRA_CONFIG_UPDATED, true));
			return GcmNetworkManager.RESULT_SUCCESS;
		}
		// RESULT_RESCHEDULE asks GcmNetworkManager to run the task again later.
		return GcmNetworkManager.RESULT_RESCHEDULE;
	}

	private boolean download(QuinoaContext quinoaContext) {
		String url = QuinoaSettingsManager.getInstance().getConfigDownloadUrl();
		tracer.trace("Downloading config from " + url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 fails the download without reading the body.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					tracer.traceWarning("Config download failed with HTTP code " + connection.getResponseCode());
					return false;
				}
				byte[] body = readAll(connection.getInputStream());
				// The body is decoded as UTF-8 for parsing. An empty body parses to null and is
				// rejected, and malformed JSON throws a RuntimeException that is caught below. The
				// raw bytes are stored, not the parsed object.
				if (GlobalGson.INSTANCE.fromJson(new String(body, "UTF-8"), ConfigSettingsStatusResult.class) == null) {
					tracer.traceWarning("Downloaded config is empty");
					return false;
				}
				store(quinoaContext, body);
				return true;
			} finally {
				// disconnect runs on every path, the early returns included.
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			tracer.traceError(e);
			return false;
		}
	}

	/**
	 * Reads in 8 KB chunks until read returns -1.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void store(QuinoaContext quinoaContext, byte[] body) throws IOException {
		File file = new File(getConfigFilePath(quinoaContext));
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(temp);
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// The rename replaces the config in one step, so a reader never finds a half-written file.
		// A failed rename becomes an IOException, and the download counts as failed.
		if (!temp.renameTo(file)) {
			throw new IOException("Cannot store config in " + file);
		}
	}
}
