/*
 * Shows a title-less about screen whose version text is the app's versionName read from the
 * package manager; if the package lookup fails, the trace is printed and the layout's default text
 * stays.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quanonix.R;

public class AboutDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dialog);
		
		PackageInfo pi;
		
		try {
			pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			
			TextView m_appVersion = (TextView)findViewById(R.id.TextViewAppVersion);
			m_appVersion.setText(pi.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}// onCreate
	
}// class
