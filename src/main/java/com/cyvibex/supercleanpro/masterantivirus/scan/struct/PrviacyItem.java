/*
 * Holds a pair of an integer code and a text that can be passed between Android components in a
 * Parcel; the class is package-private, so only code in this package can use it.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.struct;

import android.os.Parcel;
import android.os.Parcelable;

class PrviacyItem
implements Parcelable
{
  public static final Parcelable.Creator<PrviacyItem> CREATOR = new Parcelable.Creator<PrviacyItem>()
  {
    public PrviacyItem readItem(Parcel parcel)
    {
      PrviacyItem item = new PrviacyItem();
      // Fields are read in the order writeToParcel writes them, text then code; changing one order
      // without the other corrupts both values.
      item.text = parcel.readString();
      item.code = parcel.readInt();
      return item;
    }
    
    public PrviacyItem[] newItemArray(int size)
    {
      return new PrviacyItem[size];
    }
    
    @Override
    public PrviacyItem createFromParcel(Parcel parcel)
    {
      return readItem(parcel);
    }
    
    @Override
    public PrviacyItem[] newArray(int size)
    {
      return newItemArray(size);
    }
  };
  public int code;
  public String text;
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(text);
    parcel.writeInt(code);
  }
}
