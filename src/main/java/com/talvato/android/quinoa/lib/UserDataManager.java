/*
 * Reads the user ids and the limit-ad-tracking flag from the shared settings on each call; unset
 * ids come back null and the flag defaults to false.
 */
package com.talvato.android.quinoa.lib;

/**
 * The user ids the host app sets. There is no advertising id without Play services unless the
 * host sets one.
 */
public class UserDataManager {
	private final QuinoaContext quinoaContext;

	public UserDataManager(QuinoaContext quinoaContext) {
		this.quinoaContext = quinoaContext;
	}

	/**
	 * ServiceController treats a null or empty value as no user and refuses to start.
	 */
	public String getUserId() {
		return quinoaContext.getSettings().getString("user_id", null);
	}

	public String getThirdPartyUserId() {
		return quinoaContext.getSettings().getString("third_party_user_id", null);
	}

	public String getAdUserId() {
		return quinoaContext.getSettings().getString("ad_user_id", null);
	}

	public boolean isLimitAdTrackingEnabled() {
		return quinoaContext.getSettings().getBoolean("limit_ad_tracking", false);
	}
}
