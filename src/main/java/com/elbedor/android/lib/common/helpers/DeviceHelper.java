/*
 * Device-related helpers: the current language from the default Locale and whether the Discover
 * content applies to it, installed-package and API-level checks, dp conversion, search field
 * colours, and starting implicit intents without failing when no app handles them.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.Language;

import java.util.Locale;

public final class DeviceHelper {

    private DeviceHelper() {
    }

    public static Language getCurrentUILanguageConstant() {
        // Returns one of the shared Language constants, so results can be compared with ==.
        return Language.constantFor(Locale.getDefault());
    }

    public static Language getCurrentLanguage() {
        // Unlike the constant, this keeps the full default locale string, e.g. de_AT.
        return Language.fromLocale(Locale.getDefault());
    }

    /**
     * Discover and help content exist in German and English only.
     */
    public static Language getCurrentDiscoverSupportedLanguageConstant() {
        return getCurrentUILanguageConstant() == Language.DE ? Language.DE : Language.EN;
    }

    public static boolean supportsDiscover() {
        // True only for German and English: for French the UI constant is FR but the Discover
        // constant is EN.
        return getCurrentUILanguageConstant() == getCurrentDiscoverSupportedLanguageConstant();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any package the PackageManager knows counts; flag 0 asks for no extra info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, e.g. 16 dp at density 1.5 gives 24 px, and 10 dp at
        // 1.33 rounds 13.3 to 13.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isHoneycombOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void styleSearchView(SearchView searchView, Context context) {
        // The id belongs to the support SearchView's layout; if the text view is not found,
        // nothing is styled.
        TextView text = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (text != null) {
            text.setTextColor(Color.WHITE);
            text.setHintTextColor(Color.LTGRAY);
        }
    }

    /**
     * Starts the intent if some app handles it; otherwise only logs.
     */
    public static void startImplicitIntent(Context context, Intent intent) {
        // resolveActivity returns null when no app handles the intent, in which case startActivity
        // would throw.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Logger.w("DeviceHelper.startImplicitIntent", "no activity for " + intent);
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without a new-task flag throws, so
            // the flag is added there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
