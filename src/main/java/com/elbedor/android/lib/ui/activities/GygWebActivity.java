package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

public class GygWebActivity extends ElbedorActivity {

	private static final String EXTRA_CAME_FROM = "EXTRA_CAME_FROM";
	private static final String EXTRA_APP_AD_CAMPAIGN = "EXTRA_APP_AD_CAMPAIGN";
	private static final String EXTRA_URI = "EXTRA_URI";

	private String appAdCampaign;
	private Uri uri;

	/**
	 * Builds the launch intent. appAdCampaign may be null and is then read back as null.
	 */
	public static Intent getUriIntent(@NonNull final Context ctx, @NonNull final String cameFrom, @Nullable final String appAdCampaign, @NonNull final Uri uri) {
		Intent result = new Intent(ctx, GygWebActivity.class);
		result.setAction(Intent.ACTION_VIEW);
		result.putExtra(EXTRA_CAME_FROM, cameFrom);
		result.putExtra(EXTRA_APP_AD_CAMPAIGN, appAdCampaign);
		result.putExtra(EXTRA_URI, uri);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup is skipped when the base class has already finished the activity, which leaves
		// appAdCampaign and uri null.
		if (!isFinishing()) {

			setContentView(R.layout.activity_gyg_web);

			Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolBar);

			//--- Get Support AB
			ActionBar ab = getSupportActionBar();
			//--- If not null
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}

			Intent intent = getIntent();

			final String cameFrom = intent.getStringExtra(EXTRA_CAME_FROM);
			appAdCampaign = intent.getStringExtra(EXTRA_APP_AD_CAMPAIGN);
			// Null if the intent lacks this extra, for example when it was not built by
			// getUriIntent.
			uri = intent.getParcelableExtra(EXTRA_URI);

			// cameFrom is passed through as it is, null included.
			TrackingManager.getInstance().tagEvent("GYG_interaction", "screen", cameFrom, "app_opened", "no");

		}
	}

	public String getAppAdCampaign() {
		return appAdCampaign;
	}

	public Uri getUri() {
		return uri;
	}
}
