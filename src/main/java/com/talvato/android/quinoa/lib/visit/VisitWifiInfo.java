package com.talvato.android.quinoa.lib.visit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The wifi network seen at a visit.
 */
public class VisitWifiInfo implements Parcelable {
	private final String ssid;
	private final String bssid;

	public VisitWifiInfo(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid);
		dest.writeString(bssid);
	}

	public static final Creator<VisitWifiInfo> CREATOR = new Creator<VisitWifiInfo>() {
		@Override
		public VisitWifiInfo createFromParcel(Parcel source) {
			return new VisitWifiInfo(source.readString(), source.readString());
		}

		@Override
		public VisitWifiInfo[] newArray(int size) {
			return new VisitWifiInfo[size];
		}
	};
}
