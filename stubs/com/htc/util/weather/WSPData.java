/*
 * writeToParcel and the creator both walk lists() in one fixed order, so each list is read back
 * into the field it came from. readStringArray needs arrays of the written length, which holds
 * while mPlace keeps 6 entries and mCur keeps 3. hasWeatherData is true with either a current
 * condition or at least one forecast day. The list getters return the live lists.
 */
package com.htc.util.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for the weather provider's answer (the provider is not in this repo): the place (for
 * the current location), when the weather was fetched, the current condition and temperatures,
 * and one entry a day in each forecast list. It travels in the sync result broadcast.
 */
public class WSPData implements Parcelable {
    int mType;
    String mLocCode;
    /** name, state, country, latitude, longitude, timezone id */
    String[] mPlace = new String[6];
    long mLastUpdate;
    /** condition id, temperature in C, in F */
    String[] mCur = new String[3];
    ArrayList<String> mDate = new ArrayList<String>();
    ArrayList<String> mConditionId = new ArrayList<String>();
    ArrayList<String> mHighTempC = new ArrayList<String>();
    ArrayList<String> mHighTempF = new ArrayList<String>();
    ArrayList<String> mLowTempC = new ArrayList<String>();
    ArrayList<String> mLowTempF = new ArrayList<String>();

    WSPData() {
    }

    public int getType() {
        return mType;
    }

    public String getLocCode() {
        return mLocCode;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public boolean hasWeatherData() {
        return mCur[0] != null || !mDate.isEmpty();
    }

    public String getCurLocName() {
        return mPlace[0];
    }

    public String getCurLocState() {
        return mPlace[1];
    }

    public String getCurLocCountry() {
        return mPlace[2];
    }

    public String getCurLocLat() {
        return mPlace[3];
    }

    public String getCurLocLng() {
        return mPlace[4];
    }

    public String getCurLocTimezoneId() {
        return mPlace[5];
    }

    public String getCurConditionId() {
        return mCur[0];
    }

    public String getCurTempC() {
        return mCur[1];
    }

    public String getCurTempF() {
        return mCur[2];
    }

    public ArrayList<String> getFstDate() {
        return mDate;
    }

    public ArrayList<String> getFstConditionId() {
        return mConditionId;
    }

    public ArrayList<String> getFstHighTempC() {
        return mHighTempC;
    }

    public ArrayList<String> getFstHighTempF() {
        return mHighTempF;
    }

    public ArrayList<String> getFstLowTempC() {
        return mLowTempC;
    }

    public ArrayList<String> getFstLowTempF() {
        return mLowTempF;
    }

    public String toDebugInfo() {
        return "type:" + mType + " code:" + mLocCode + " place:" + mPlace[0] + " update:"
                + mLastUpdate + " now:" + mCur[0] + " days:" + mDate + "\n";
    }

    private ArrayList<String>[] lists() {
        @SuppressWarnings("unchecked")
        ArrayList<String>[] lists = new ArrayList[] { mDate, mConditionId, mHighTempC, mHighTempF,
                mLowTempC, mLowTempF };
        return lists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
        out.writeString(mLocCode);
        out.writeStringArray(mPlace);
        out.writeLong(mLastUpdate);
        out.writeStringArray(mCur);
        for (ArrayList<String> list : lists()) {
            out.writeStringList(list);
        }
    }

    public static final Parcelable.Creator<WSPData> CREATOR = new Parcelable.Creator<WSPData>() {
        public WSPData createFromParcel(Parcel in) {
            WSPData data = new WSPData();
            data.mType = in.readInt();
            data.mLocCode = in.readString();
            in.readStringArray(data.mPlace);
            data.mLastUpdate = in.readLong();
            in.readStringArray(data.mCur);
            for (ArrayList<String> list : data.lists()) {
                in.readStringList(list);
            }
            return data;
        }

        public WSPData[] newArray(int size) {
            return new WSPData[size];
        }
    };
}
