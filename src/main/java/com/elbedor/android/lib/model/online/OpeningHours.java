/*
 * Models a place's opening hours as a list of days, each with a weekday number and zero or more
 * open intervals. An interval holds its start and end in minutes from midnight, plus an optional
 * comment. All three classes are filled through Gson's @Expose fields or rebuilt from a Parcel.
 * Each list is parcelled as its size followed by its elements, and every reading constructor must
 * consume values in the order writeToParcel writes them. The interval class also formats its
 * bounds as HH:mm text.
 */
package com.elbedor.android.lib.model.online;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.common.helpers.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public class OpeningHours implements Parcelable {

    @Expose
    private List<DayOfWeek> days;

    public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
        public OpeningHours createFromParcel(Parcel p) {
            return new OpeningHours(p);
        }

        public OpeningHours[] newArray(int size) {
            return new OpeningHours[Math.max(size, 0)];
        }
    };

    protected OpeningHours(Parcel p) {
        // The size that writeToParcel writes first gives how many DayOfWeek entries follow.
        final int numberOfDays = p.readInt();
        this.days = new ArrayList<DayOfWeek>(numberOfDays);
        for (int i = 0 ; i < numberOfDays ; i++) {
            this.days.add(ParcelHelper.readParcelableFromParcel(p, DayOfWeek.class.getClassLoader()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.days.size());
        for (DayOfWeek day : this.days) {
            ParcelHelper.writeParcelableToParcel(dest, day, flags);
        }
    }


    public List<DayOfWeek> getDays() {
        return days;
    }

    public static class DayOfWeek implements Parcelable {

        @Expose
        private int day;
        @Expose
        private List<OpeningHoursPerDay> open;

        public static final Parcelable.Creator<DayOfWeek> CREATOR = new Parcelable.Creator<DayOfWeek>() {
            public DayOfWeek createFromParcel(Parcel p) {
                return new DayOfWeek(p);
            }

            public DayOfWeek[] newArray(int size) {
                return new DayOfWeek[Math.max(size, 0)];
            }
        };

        protected DayOfWeek(Parcel p) {
            // Order matters: the day number comes before the interval count, matching
            // writeToParcel.
            this.day = p.readInt();
            final int numberOfHours = p.readInt();
            this.open = new ArrayList<OpeningHoursPerDay>(numberOfHours);
            for (int i = 0 ; i < numberOfHours ; i++) {
                this.open.add(ParcelHelper.readParcelableFromParcel(p, OpeningHoursPerDay.class.getClassLoader()));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.day);
            dest.writeInt(this.open.size());
            for (OpeningHoursPerDay hour : this.open) {
                ParcelHelper.writeParcelableToParcel(dest, hour, flags);
            }
        }


        public int getDay() {
            return day;
        }

        public List<OpeningHoursPerDay> getOpen() {
            return open;
        }

        @Override
        public String toString() {
            return "DayOfWeek [day=" + day + ", open=" + open + "]";
        }
    }

    public static class OpeningHoursPerDay implements Parcelable {

        /**
         * Minutes from midnight, and the value can exceed 1440. The formatters fold hours above 24
         * back by 24.
         */
        @Expose
        private int from;
        @Expose
        private int to;
        @Expose
        private String comment;

        public static final Parcelable.Creator<OpeningHoursPerDay> CREATOR = new Parcelable.Creator<OpeningHoursPerDay>() {
            public OpeningHoursPerDay createFromParcel(Parcel p) {
                return new OpeningHoursPerDay(p);
            }

            public OpeningHoursPerDay[] newArray(int size) {
                return new OpeningHoursPerDay[Math.max(size, 0)];
            }
        };

        /**
         * Reads from, to and then the comment, the same order that writeToParcel uses.
         */
        protected OpeningHoursPerDay(Parcel p) {
            this.from = p.readInt();
            this.to = p.readInt();
            this.comment = ParcelHelper.readStringFromParcel(p);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.from);
            dest.writeInt(this.to);
            ParcelHelper.writeStringToParcel(dest, this.comment);
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public String getComment() {
            return comment;
        }

        @Override
        public String toString() {
            return "OpeningHoursPerDay [from=" + from + ", to=" + to + ", comment=" + comment + "]";
        }

        public boolean isTwentyFourHours() {
            // Only the exact interval 0 to 1440 counts; for example, 0 to 1439 does not.
            return from == 0 && to == 1440; // 1440 min = 24 h
        }

        public String getReadableHourFrom() {
            // For example, from = 570 gives 9 and 30, so "09:30". Only hours above 24 are folded,
            // so exactly 1440 stays "24:00" while 1500 becomes "01:00".
            int hourFrom = from / 60;
            int minuteFrom = from % 60;
            if(hourFrom>24) {
               hourFrom -= 24;
            }
            return String.format("%02d:%02d", hourFrom, minuteFrom);
        }

        public String getReadableHourTo() {
            // Same conversion for the end. An end past midnight, such as 1560 minutes, gives hour
            // 26, which is folded to "02:00".
            int hourTo = to / 60;
            int minuteTo = to % 60;
            if(hourTo>24) {
                hourTo -= 24;
            }
            return String.format("%02d:%02d", hourTo, minuteTo);
        }
    }
}
