/*
 * Decides whether the app shows ads and records ad-free unlocks as user features held by
 * UserFeatureHelper, announcing each change with a local LOCKSTATE_CHANGED broadcast. A permanent
 * unlock is the "Pro" or "AD_FREE" feature, or comes from app flags; a temporary one is an
 * "AD_FREE_TMP" feature whose number value is an end time in Unix seconds. refresh runs once when
 * the singleton is built: it drops expired temporary unlocks and turns legacy unlimited-maps
 * features into "Pro", so the later checks only test which keys exist.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.hub.entities.HubUserFeature;

public class UnlockHelper {

    /**
     * Kinds of promotion that isPromoObsolete can test against the current unlock state.
     */
    public enum PromoType {
        PERMANENT_AD_REMOVAL, TEMPORARY_AD_REMOVAL
    }

    private static UnlockHelper instance;

    private Context ctx;
    private UserFeatureHelper userFeatureHelper;

    public static UnlockHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new UnlockHelper(ctx);
        }
        return instance;
    }

    private UnlockHelper(Context ctx) {
        // The application context is kept so the long-lived singleton does not hold the caller's
        // context; it is used for the local broadcasts.
        this.ctx = ctx.getApplicationContext();
        userFeatureHelper = UserFeatureHelper.getInstance(ctx);
        refresh();
    }

    public void refresh() {
        HubUserFeature adFree = userFeatureHelper.get("AD_FREE_TMP");
        // A temporary unlock with no end time, or one that has already passed, is removed; e.g. a
        // value of 1000 when the clock reads 1500 seconds is deleted. Later presence checks do not
        // look at the time, so this is where expiry takes effect.
        if (adFree != null && (adFree.getNumberValue() == null || adFree.getNumberValue() < System.currentTimeMillis() / 1000)) {
            userFeatureHelper.delete(adFree);
        }

        // replace legacy unlimited maps features with Pro
        HubUserFeature unlimitedMaps = userFeatureHelper.get("UNLIMITED_MAPS");
        if (unlimitedMaps != null) {
            userFeatureHelper.delete(unlimitedMaps);
            // Adds "Pro" only when it is missing, so a user holding both legacy keys still ends up
            // with a single entry.
            if (!userFeatureHelper.has("Pro")) {
                userFeatureHelper.insertOrUpdate(new HubUserFeature("Pro"));
            }
        }
        HubUserFeature tmobileUnlimitedMaps = userFeatureHelper.get("T_MOBILE_UNLIMITED_MAPS");
        if (tmobileUnlimitedMaps != null) {
            userFeatureHelper.delete(tmobileUnlimitedMaps);
            if (!userFeatureHelper.has("Pro")) {
                userFeatureHelper.insertOrUpdate(new HubUserFeature("Pro"));
            }
        }
    }

    /**
     * Ads show only when the app flag allows them and none of the four unlock keys is present; an
     * "AD_FREE_TMP" entry counts whatever its end time is, until refresh removes it.
     */
    public synchronized boolean isShowingAds() {
        Logger.v("UnlockHelper.isShowingAds");
        return CityMaps2GoApplication.get().hasFactoryShowAds() &&
                !userFeatureHelper.has("Pro") &&
                !userFeatureHelper.has("AD_FREE") &&
                !userFeatureHelper.has("AD_FREE_TMP") &&
                !userFeatureHelper.has("TUI_TEMP_FULL_UNLOCK");
    }

    /**
     * Unlike isShowingAds, a Pro app build or a disabled ad flag also counts here, while temporary
     * and "TUI_TEMP_FULL_UNLOCK" features do not.
     */
    public synchronized boolean isPermanentlyAdFree() {
        Logger.v("UnlockHelper.isPermanentlyAdFree");
        CityMaps2GoApplication app = CityMaps2GoApplication.get();
        return app.isProApp() ||
                !app.hasFactoryShowAds() ||
                userFeatureHelper.has("Pro") ||
                userFeatureHelper.has("AD_FREE");
    }

    public synchronized void setPermanentlyAdFree() {
        Logger.v("UnlockHelper.setPermanentlyAdFree");
        // Drops any temporary unlock first, since "Pro" supersedes it.
        userFeatureHelper.delete("AD_FREE_TMP");
        userFeatureHelper.insertOrUpdate(new HubUserFeature("Pro"));
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.elbedor.android.citymaps2go.LOCKSTATE_CHANGED"));
    }

    /**
     * Returns Long.MAX_VALUE when permanently ad-free, otherwise the stored temporary end time, or
     * 0 when there is none, so callers can compare the result directly against an end time.
     */
    public synchronized long isAdFreeUntil() {
        Logger.v("UnlockHelper.isAdFreeUntil");
        if (!isPermanentlyAdFree()) {
            HubUserFeature currentAdFreeUntil = userFeatureHelper.get("AD_FREE_TMP");
            if (currentAdFreeUntil != null && currentAdFreeUntil.getNumberValue() != null) {
                return currentAdFreeUntil.getNumberValue().longValue();
            }
            return 0;
        } else {
            return Long.MAX_VALUE;
        }
    }

    public synchronized void setAdFreeUntil(long epoch, boolean force) {
        Logger.v("UnlockHelper.setAdFreeUntil");
        // Without force the end time only moves later: with 2000 stored, a request for 1800 writes
        // nothing and sends no broadcast, while a forced request sets 1800. When the user is
        // permanently ad-free, isAdFreeUntil returns Long.MAX_VALUE, so only a forced request
        // writes.
        if (force || isAdFreeUntil() < epoch) {
            // Reusing the cached entry keeps its id; a new entry gets its id matched by key inside
            // insertOrUpdate.
            HubUserFeature adFree = userFeatureHelper.get("AD_FREE_TMP");
            if (adFree == null) {
                adFree = new HubUserFeature("AD_FREE_TMP");
            }
            adFree.setNumberValue(epoch);
            userFeatureHelper.insertOrUpdate(adFree);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.elbedor.android.citymaps2go.LOCKSTATE_CHANGED"));
        }
    }

    public synchronized void fullUnlock() {
        Logger.v("UnlockHelper.fullUnlock");
        // Receivers of LOCKSTATE_CHANGED get it once from setPermanentlyAdFree and again from the
        // next line.
        setPermanentlyAdFree();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.elbedor.android.citymaps2go.LOCKSTATE_CHANGED"));
    }

    public synchronized boolean isFullUnlock() {
        Logger.v("UnlockHelper.isFullUnlock");
        return isPermanentlyAdFree();
    }

    /**
     * Limitations are tied to ads alone.
     */
    public synchronized boolean currentlyHasLimitations() {
        Logger.v("UnlockHelper.isShowingAds");
        return isShowingAds();
    }

    /**
     * A promotion is obsolete when it gives nothing the user lacks. Once the full-unlock check
     * fails, PERMANENT_AD_REMOVAL always yields false because it repeats the same test.
     * TEMPORARY_AD_REMOVAL is obsolete when the current end time already reaches epoch, e.g. 2000
     * stored against a promo ending at 1800.
     */
    public synchronized boolean isPromoObsolete(PromoType type, long epoch) {
        Logger.v("UnlockHelper.isPromoObsolete");
        if (isFullUnlock()) {
            return true;
        } else {
            switch (type) {
                case PERMANENT_AD_REMOVAL:
                    return isPermanentlyAdFree();
                case TEMPORARY_AD_REMOVAL:
                    return isAdFreeUntil() >= epoch;
                default:
                    return false;
            }
        }
    }
}
