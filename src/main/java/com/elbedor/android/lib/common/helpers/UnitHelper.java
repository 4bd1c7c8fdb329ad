/*
 * Stateless display formatters for distances, durations, currencies and price levels, phone
 * numbers and week-day names. Units, number formatting and the currency all follow
 * Locale.getDefault() at call time.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats distances, durations, prices, phone numbers and week days for display.
 */
public final class UnitHelper {

    private UnitHelper() {
    }

    /** "" for a negative (unknown) distance; feet and miles in the US, metres and kilometres elsewhere. */
    public static String getFormattedDistance(Context context, double meters) {
        if (meters < 0) return "";
        // Imperial units depend only on the default locale's country being "US".
        if ("US".equals(Locale.getDefault().getCountry())) {
            // One foot is 0.3048 m, and below 528 ft (a tenth of a mile) whole feet are shown. For
            // example 100 m is about 328 ft and gives "328 ft", while 1000 m is about 3281 ft and
            // gives "0.6 mi".
            final double feet = meters / 0.3048;
            return feet < 528 ? String.format(Locale.getDefault(), "%d ft", Math.round(feet))
                    : String.format(Locale.getDefault(), "%.1f mi", feet / 5280);
        }
        // The switch to kilometres tests the unrounded value, so 999.6 m shows as "1000 m" while
        // 1500 m gives "1.5 km".
        return meters < 1000 ? String.format(Locale.getDefault(), "%d m", Math.round(meters))
                : String.format(Locale.getDefault(), "%.1f km", meters / 1000);
    }

    /** The largest whole unit, e.g. 86400 gives "1 d". */
    public static String getFormattedDuration(long seconds) {
        // Integer division truncates, so 7199 s gives "1 h". Negative input falls into this
        // branch, for example "-5 s".
        if (seconds < 60) return seconds + " s";
        if (seconds < 3600) return (seconds / 60) + " min";
        if (seconds < 86400) return (seconds / 3600) + " h";
        return (seconds / 86400) + " d";
    }

    public static String getCurrencyCode(Locale locale) {
        try {
            // Currency.getInstance throws for a locale without a country or without a currency,
            // and any exception falls back to "USD".
            return Currency.getInstance(locale).getCurrencyCode();
        } catch (Exception e) {
            return "USD";
        }
    }

    public static String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            // For an unknown code the code itself is shown, and null gives "".
            return currencyCode != null ? currencyCode : "";
        }
    }

    public static String getUSDCurrencySymbol() {
        return "$";
    }

    /** The local currency symbol once per level, e.g. 2 gives "€€". */
    public static String getPriceLevelLabel(int level) {
        // A level of zero or less gives "".
        final String symbol = getCurrencySymbol(getCurrencyCode(Locale.getDefault()));
        final StringBuilder label = new StringBuilder();
        for (int i = 0; i < level; i++) label.append(symbol);
        return label.toString();
    }

    public static String formattedPhoneNumber(String phone, String countryCode) {
        // formatNumber returns null when it cannot format the input, and then the raw input is
        // returned unchanged.
        final String formatted = PhoneNumberUtils.formatNumber(phone, countryCode);
        return formatted != null ? formatted : phone;
    }

    /** day 1..7 with Monday = 1; style is a Calendar style such as Calendar.LONG. */
    public static String formattedOpeningHoursDay(int day, int style) {
        final Calendar calendar = Calendar.getInstance();
        // Maps Monday=1 through Saturday=6 onto Calendar's 2 to 7, and Sunday=7 to 7 % 7 + 1 = 1,
        // which is Calendar.SUNDAY.
        calendar.set(Calendar.DAY_OF_WEEK, day % 7 + 1);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, style, Locale.getDefault());
    }
}
