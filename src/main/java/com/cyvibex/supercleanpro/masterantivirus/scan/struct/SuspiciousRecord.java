/*
 * Describes one suspicious finding as a type label, an item count and a display text, and can
 * travel in a Parcel. ClipboardChecker fills it and SuspiciousRecordJson serialises it.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class SuspiciousRecord
implements Parcelable
{
  public static final Parcelable.Creator<SuspiciousRecord> CREATOR = new Parcelable.Creator<SuspiciousRecord>()
  {
    public SuspiciousRecord readRecord(Parcel parcel)
    {
      SuspiciousRecord record = new SuspiciousRecord();
      // Reads type, count and info in exactly the order writeToParcel writes them; the long count
      // must be read with readLong to keep the later string aligned.
      record.type = parcel.readString();
      record.count = parcel.readLong();
      record.info = parcel.readString();
      return record;
    }
    
    public SuspiciousRecord[] newRecordArray(int size)
    {
      return new SuspiciousRecord[size];
    }
    
    @Override
    public SuspiciousRecord createFromParcel(Parcel parcel)
    {
      return readRecord(parcel);
    }
    
    @Override
    public SuspiciousRecord[] newArray(int size)
    {
      return newRecordArray(size);
    }
  };
  public long count;
  public String info;
  public String type;
  
  /**
   * Empty strings are used rather than null, so a default record always has non-null type and
   * info.
   */
  public SuspiciousRecord()
  {
    type = "";
    count = 0L;
    info = "";
  }
  
  public SuspiciousRecord(String type, long count, String info)
  {
    this.type = type;
    this.count = count;
    this.info = info;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(type);
    parcel.writeLong(count);
    parcel.writeString(info);
  }
}
