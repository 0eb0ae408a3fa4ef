// Stand-in for the ArcGIS Runtime SDK for Android 10.2 (stubs/): a sign-in, kept but never checked.
package com.esri.core.io;

public class UserCredentials {

	private String userName;
	private String password;

	public void setUserAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
}
