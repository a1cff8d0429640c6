/*
 * Parcelable carrier of a package's size, file path and package name, passed from the scan
 * notification to AppShowActivity. writeToParcel and CREATOR must keep the same field order.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class AppShowRecord implements Parcelable {

    public static final Parcelable.Creator<AppShowRecord> CREATOR = new Parcelable.Creator<AppShowRecord>() {
        // Reads in the order writeToParcel writes: long, then path, then package name. Reordering
        // either side would shift the values into the wrong fields.
        public AppShowRecord createRecord(Parcel in) {
            AppShowRecord record = new AppShowRecord();
            record.size = in.readLong();
            record.path = in.readString();
            record.packageName = in.readString();
            return record;
        }

        public AppShowRecord[] createRecordArray(int size) {
            return new AppShowRecord[size];
        }

        public AppShowRecord createFromParcel(Parcel in) {
            return createRecord(in);
        }

        public AppShowRecord[] newArray(int size) {
            return createRecordArray(size);
        }
    };

    public long size = 0;
    public String path = "";
    public String packageName = "";

    public AppShowRecord()
    {
    }

    public AppShowRecord(long size, String path, String packageName)
    {
        this.size = size;
        this.path = path;
        this.packageName = packageName;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(size);
        out.writeString(path);
        out.writeString(packageName);
    }
}
