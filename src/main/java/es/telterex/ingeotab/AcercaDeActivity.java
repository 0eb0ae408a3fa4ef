package es.telterex.ingeotab;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's name and its version, e.g. "1.0 (1)" for versionName 1.0 and
 * versionCode 1.
 */
public class AcercaDeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acerca_de);
		((TextView) findViewById(R.id.TV_acerca_de_name)).setText(R.string.app_name);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.TV_acerca_de_version)).setText(String.format("%s (%d)", info.versionName, info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
		}
	}
}
