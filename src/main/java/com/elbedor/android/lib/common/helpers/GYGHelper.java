/*
 * Opens and builds links to GYG activities. openAll and openItem start the GYG app by deep link
 * when that package is installed, and otherwise open an in-app screen with a web URL from
 * getGygUrl. The web URLs use a host chosen from the current UI locale and carry a partner ID and
 * a cmp value made from the application ID and version. getAdjustUrl builds a separate link with
 * campaign, app and language parameters. The other helpers pick a supported currency, classify IDs
 * by prefix and decide whether to show the app ad.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GYGHelper {

    private static final String LOCAL_PACKAGE_NAME = "com.elbedor.android";
    private static final String DEEPLINK_LOCATION = "gyg://search?location=%s&partner_id=%s";
    private static final String DEEPLINK_TOUR = "gyg://tours/%s/";

    private static final String TRACKER = "YOUR_ADJUST_TRACKER";

    public static final String LOCATION = "locations";
    public static final String TOUR = "tours";

    private static final String[] supportCurrencies = { "AUD", "BRL", "CHF", "CAD", "DKK", "EUR", "GBP", "NOK", "NZD", "PLN", "SEK", "TRY", "USD" };

    /**
     * True only when ads are shown, the Play Store package is present and the GYG app is not
     * installed.
     */
    public static boolean shouldDisplayAppAd(Context ctx) {
        return UnlockHelper.getInstance(ctx).isShowingAds() && DeviceHelper.isAppInstalled(ctx, "com.android.vending") && !DeviceHelper.isAppInstalled(ctx, "com.getyourguide.android");
    }

    /**
     * Uses the default locale's currency when it is in supportCurrencies and USD otherwise; for
     * example, a locale using JPY yields "USD".
     */
    public static String getSupportCurrency() {
        Locale locale = Locale.getDefault();
        String currencyCode = UnitHelper.getCurrencyCode(locale);
        List<String> currencies = Arrays.asList(supportCurrencies);
        if (!currencies.contains(currencyCode)) {
            currencyCode = "USD";
        }
        return currencyCode;
    }

    /**
     * IDs starting with "l" are locations and IDs starting with "t" are tours; anything else gives
     * an empty string.
     */
    public static String getIdType(String gygId) {
        String idType = "";
        if (gygId.startsWith("l")) {
            idType = LOCATION;
        } else if (gygId.startsWith("t")) {
            idType = TOUR;
        }
        return idType;
    }

    public static final int MAX_ACTIVITIES_COUNT = 2;

    /**
     * getApplicationInfo throws NameNotFoundException when the GYG app is missing, which selects
     * the web fallback. The deep link drops the first character of locationId, so "l123" becomes
     * location 123, while the web URL keeps the full ID. The fallback casts mContext to Activity,
     * so callers must pass an Activity.
     */
    public static void openAll(Context mContext, String locationId, String interaction, String campaign) {
        // if gyg app available, open in gyg app
        try {
            mContext.getPackageManager().getApplicationInfo("com.getyourguide.android", 0);
            String idWithoutPrefix = locationId.substring(1);
            Uri gyg = Uri.parse(String.format(DEEPLINK_LOCATION, idWithoutPrefix, "YOUR_GYG_PARTNER_ID"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(gyg);
            mContext.startActivity(intent);
        } catch (PackageManager.NameNotFoundException nnfe) {
            FrameworkHelper.startGYGActivity((Activity) mContext, 0, interaction, getGygUrl(locationId), campaign);
        }
    }

    /**
     * tourId comes without a prefix: the deep link uses it as it is, and the web fallback adds
     * "t", so "456" gives the path "-t456".
     */
    public static void openItem(Context mContext, String tourId, String interaction, String campaign) {
        // if gyg app available, open in gyg app
        try {
            mContext.getPackageManager().getApplicationInfo("com.getyourguide.android", 0);
            Uri gyg = Uri.parse(String.format(DEEPLINK_TOUR, tourId));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(gyg);
            mContext.startActivity(intent);
        } catch (PackageManager.NameNotFoundException nnfe) {
            FrameworkHelper.startGYGActivity((Activity) mContext, 0, interaction, getGygUrl("t" + tourId), campaign);
        }
    }
    
    /**
     * Maps the exact locale string to a country host; any other locale, including other German or
     * English regions, gets the .com host.
     */
    private static String getLocalizedUrl() {
        String url;
        switch (DeviceHelper.getCurrentLanguage().getLocale()) {
            case "de_DE":
                url = "www.getyourguide.de";
                break;
            case "de_AT":
                url = "www.getyourguide.at";
                break;
            case "de_CH":
                url = "www.getyourguide.ch";
                break;
            case "es_ES":
                url = "www.getyourguide.es";
                break;
            case "en_GB":
                url = "www.getyourguide.co.uk";
                break;
            case "it_IT":
                url = "www.getyourguide.it";
                break;
            case "nl_NL":
                url = "www.getyourguide.nl";
                break;
            case "fr_FR":
                url = "www.getyourguide.fr";
                break;
            default:
                url = "www.getyourguide.com";
                break;
        }
        return url;
    }
    
    /**
     * Removes the package prefix plus its dot. Example: "com.elbedor.android.citymaps2go" with
     * version 5.0 gives "citymaps2go-5.0".
     */
    private static StringBuilder getTrackingString() {
        StringBuilder cmp = new StringBuilder();
        String appId = CityMaps2GoApplication.get().getApplicationId();
        // The +1 also drops the dot after the prefix.
        if (appId.startsWith(LOCAL_PACKAGE_NAME)) {
            appId = appId.substring(LOCAL_PACKAGE_NAME.length() + 1);
        }

        cmp.append(appId)
            .append("-").append(CityMaps2GoApplication.get().getAppVersionName());
        return cmp;
    }

    public static String getGygUrl(String id) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(getLocalizedUrl());
        uriBuilder.appendPath("-" + id);
        StringBuilder cmp = getTrackingString();
        return uriBuilder
            .appendQueryParameter("partner_id", "YOUR_GYG_PARTNER_ID")
            .appendQueryParameter("cmp", cmp.toString())
            .build().toString();
    }

    public static String getGygUrl(int mMapId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority(getLocalizedUrl());

        // A known map code becomes the whole path; otherwise the link searches within radius 25
        // around the map's last position.
        String gygCode = Const.GYG_MAP_CODES.get(mMapId);
        if (gygCode != null) {
            uriBuilder.appendPath(gygCode);
        } else {
            // no known GYG code for this map, search around its last position instead
            StringBuilder coordinates = new StringBuilder();
            try {
                final DownloadedMap map = MapProvider.getInstance().getDownloadedMap(mMapId);
                // Locale.US forces a dot as the decimal separator, because a comma already
                // separates latitude from longitude, as in "48.137,11.575".
                coordinates.append(String.format(Locale.US, "%1$.3f", map.last_lat));
                coordinates.append(",");
                coordinates.append(String.format(Locale.US, "%1$.3f", map.last_long));
            } catch (NotAvailableException e) {
                // If the map is not available, the coordinates stay empty and q is sent as an
                // empty value.
                e.printStackTrace();
            }
            uriBuilder.appendPath("s");
            uriBuilder.appendQueryParameter("q", coordinates.toString());
            uriBuilder.appendQueryParameter("radius", "25");
        }
        StringBuilder cmp = getTrackingString();
        return uriBuilder.appendQueryParameter("partner_id", "YOUR_GYG_PARTNER_ID")
                .appendQueryParameter("cmp", cmp.toString())
                .build().toString();
    }

    /**
     * Returns the builder without building it, so callers can add more parameters. adgroup joins
     * the trimmed application ID and the version like the cmp value, and creative carries the UI
     * language.
     */
    public static Uri.Builder getAdjustUrl(String campaign) {
        String appId = CityMaps2GoApplication.get().getApplicationId();
        if (appId.contains(LOCAL_PACKAGE_NAME)) {
            appId = appId.substring(LOCAL_PACKAGE_NAME.length() + 1);
        }

        final String appVersion = CityMaps2GoApplication.get().getAppVersionName();

        final Uri.Builder uriBuilder = new Uri.Builder()
            .scheme("https")
            .authority("app.adjust.com")
            .appendPath(TRACKER)
            .appendQueryParameter("campaign", campaign)
            .appendQueryParameter("adgroup", appId + "-" + appVersion)
            .appendQueryParameter("creative", DeviceHelper.getCurrentLanguage().getUiLang());

        return uriBuilder;
    }
}
