/*
 * Carries a coordinate-system choice, made of a code, a description and a wkid, between Android
 * components as a Parcelable. writeToParcel writes the two ints and then the string. The Parcel
 * constructor reads them back in that order, and CREATOR lets the platform call that constructor.
 * The defaults are 0, an empty string and 0.
 */
package es.telterex.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class UIScordinatesConfiguration implements Parcelable {

	private int cdSCoordenadas = 0;

	public int getCdSCoordenadas() {
		return cdSCoordenadas;
	}

	public void setCdSCoordenadas(int cdSCoordenadas) {
		this.cdSCoordenadas = cdSCoordenadas;
	}

	private String dsSCoordenas = "";

	public String getDsSCoordenas() {
		return dsSCoordenas;
	}

	public void setDsSCoordenas(
			String dsSCoordenas) {
		this.dsSCoordenas = dsSCoordenas;
	}

	private int wkid = 0;
	public int getWkid() {
		return wkid;
	}

	public void setWkid(int wkid) {
		this.wkid = wkid;
	}


	public UIScordinatesConfiguration()
	{
		super();
	}
	
	public UIScordinatesConfiguration(Parcel parcel)
	{
		super();
		this.readFromParcel(parcel);
	}
	
	// Read by the platform to rebuild an instance taken out of an intent or bundle.
	public static final Parcelable.Creator<UIScordinatesConfiguration> CREATOR = new Parcelable.Creator<UIScordinatesConfiguration>()
	{
		@Override
		public UIScordinatesConfiguration createFromParcel(Parcel in)
		{
			return new UIScordinatesConfiguration(in);
		}
		
		@Override
		public UIScordinatesConfiguration[] newArray(int size)
		{
			return new UIScordinatesConfiguration[size];
		}
	};
	
	@Override
	public int describeContents()
	{
		
		// No special objects such as file descriptors are written, hence 0.
		return 0;
		
	}

	@Override
	public void writeToParcel(
			Parcel out, int flags) 
	{	

		// readFromParcel reads in this exact order. Swapping any write would put values into the
		// wrong fields.
		out.writeInt(this.cdSCoordenadas);
		out.writeInt(this.wkid);
		out.writeString(this.dsSCoordenas);

	}
	
	// Same order as writeToParcel
	private void readFromParcel(
			Parcel in)
	{
		
		this.cdSCoordenadas = in.readInt();
		this.wkid			= in.readInt();
		this.dsSCoordenas 	= in.readString();

	}
	
}
