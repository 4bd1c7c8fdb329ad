/*
 * Decides whether a guide build should show an upsell dialog, and shows it when the limits allow.
 * The static method first checks the build flag and whether the target app is already installed.
 * It then rebuilds a popup history from a comma-separated string of millisecond timestamps kept in
 * preferences. The history keeps dates newest first, so the latest date is the first element and
 * counting recent popups can stop early. The new date is saved before the dialog appears, so a
 * showing counts even if no button is ever tapped.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ElbedorBuildConfig;
import com.elbedor.android.lib.common.tracking.TrackingManager;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class GuideUpsellHelper {

    /**
     * Returns true only when the dialog was shown; a non-guide build, a null target id, an
     * installed target or a history over the limits all give false.
     */
    public static boolean showGuide2cmtgUpsellPopup(final Context ctx) {

        if (!ElbedorBuildConfig.isGuideApp()) {
            return false;
        }

        final String guideUpsellApplicationId = ElbedorBuildConfig.getGuideUpsellApplicationId();
        if (guideUpsellApplicationId != null && !DeviceHelper.isAppInstalled(ctx, guideUpsellApplicationId)) {

            final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(ctx);
            final GuideUpsellPopupHistory history = new GuideUpsellPopupHistory(preferenceHelper.getGuideUpsellPopupHistory());

            final Date now = new Date();
            final Date twoWeeksAgo = new Date(now.getTime() - 14 * DateUtils.DAY_IN_MILLIS);
            final Date yearAgo = new Date(now.getTime() - 365 * DateUtils.DAY_IN_MILLIS);
            // Throttle: the last popup must be more than 14 days old and fewer than 4 may fall in
            // the past 365 days. Example: popups 20, 100 and 200 days ago give a latest date older
            // than two weeks and a count of 3, so this one shows and makes 4; the next is blocked
            // until one of them is more than a year old.
            if (history.getMostRecentPopupDate().before(twoWeeksAgo) && history.countPopupsSince(yearAgo) < 4) {
                history.addDate(now);
                preferenceHelper.setGuideUpsellPopupHistory(history.getSerialization());

                new AlertDialog.Builder(ctx)
                        .setTitle(R.string.guide_upsell_popup_dialog_title)
                        .setMessage(R.string.guide_upsell_popup_dialog_body)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TrackingManager.getInstance().tagEvent("Guide_to_cmtg_upsell_popup_shown", "which_button", "cancel");
                            }
                        })
                        .setPositiveButton(R.string.guide_upsell_popup_dialog_cta, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TrackingManager.getInstance().tagEvent("Guide_to_cmtg_upsell_popup_shown", "which_button", "yes");
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The context may not be an Activity, so starting an activity from
                                // it needs a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("https://app.adjust.com/sdspw1"));
                                // Starting the activity only when some activity can handle the
                                // view intent avoids an ActivityNotFoundException.
                                if (ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size()>0) {
                                    ctx.startActivity(intent);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                TrackingManager.getInstance().tagEvent("Guide_to_cmtg_upsell_popup_shown", "which_button", "cancel");
                            }
                        })
                        .create().show();
                return true;
            }
        }

        return false;
    }

    private static class GuideUpsellPopupHistory {

        /**
         * The reversed comparator keeps the newest date first; two dates with the same millisecond
         * collapse into one entry.
         */
        private SortedSet<Date> dates = new TreeSet<Date>(new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                return rhs.compareTo(lhs);
            }
        });

        /**
         * A null or empty string gives an empty history; parts that are not valid longs are
         * skipped, so a damaged entry loses only itself.
         */
        private GuideUpsellPopupHistory(@Nullable final String serialized) {
            if (!StringHelper.isEmpty(serialized)) {
                final Iterable<String> parts = StringHelper.split(serialized, ",");
                for (String part : parts) {
                    try {
                        final long timeInMillis = Long.valueOf(part);
                        dates.add(new Date(timeInMillis));
                    } catch (NumberFormatException e) {
                        /* ignored */
                    }
                }
            }
        }

        private void addDate(@NonNull final Date date) {
            dates.add(date);
        }

        /**
         * Writes newest first, in the same format the constructor reads back.
         */
        @NonNull
        private String getSerialization() {
            return StringHelper.implode(dates, new StringHelper.ToStringFunction<Date>() {
                @Override
                public String toString(Date date) {
                    return Long.toString(date.getTime());
                }
            }, ",");
        }

        @NonNull
        private Date getMostRecentPopupDate() {
            // For an empty history the epoch is returned, which is always before two weeks ago, so
            // the first popup is allowed.
            return dates.isEmpty() ? new Date(0) : dates.first();
        }

        /**
         * Counts dates at or after the threshold; a date equal to it is counted.
         */
        private int countPopupsSince(@NonNull Date thresholdDate) {
            Iterator<Date> iterator = dates.iterator();
            int count = 0;
            // dates are sorted newest first, so stop at the first one older than the threshold
            while (iterator.hasNext() && !iterator.next().before(thresholdDate)) {
                count++;
            }
            return count;
        }
    }
}
