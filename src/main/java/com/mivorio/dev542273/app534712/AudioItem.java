/*
 * Parcelable value carrying no data: writeToParcel writes nothing and createFromParcel returns a
 * fresh empty instance, so every unparcelled copy is the same as any other.
 */
package com.mivorio.dev542273.app534712;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

  private AudioItem()
  {
  }

  public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
	public AudioItem createFromParcel(Parcel parcel)
	{
	    return new AudioItem();
	}

	public AudioItem[] newArray(int size)
	{
	  return new AudioItem[size];
	}
  };

  public final int describeContents()
  {
    return 0;
  }

  public final void writeToParcel(Parcel parcel, int flags)
  {
  }
}
