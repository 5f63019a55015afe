// Stand-in for the SenseTime OCR SDK's IDCard scan result (native SDK, not served).
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {
    private final String strID;
    private final String strName;
    private final String strValidity;

    public IDCard(String strID, String strName, String strValidity) {
        this.strID = strID;
        this.strName = strName;
        this.strValidity = strValidity;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrValidity() {
        return strValidity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strID);
        dest.writeString(strName);
        dest.writeString(strValidity);
    }

    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel in) {
            return new IDCard(in.readString(), in.readString(), in.readString());
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
