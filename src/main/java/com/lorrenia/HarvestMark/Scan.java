/*
 * The main screen: scan a code, enter one, look the last trace up again, or show the HOME page.
 * Its options menu exits the app, setting Globals.exitButtonPushed so that every screen closes as
 * it comes back, or closes the menu.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Scan extends Activity
{
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		try
		{
			((TextView) findViewById(R.id.versiontitle)).setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(Globals.TAG, "NO PACKAGE INFO: " + e.getMessage());
		}
		setupButtons();
	}

	@Override protected void onResume()
	{
		super.onResume();
		Log.d(Globals.TAG, "SCAN:onResume");
		if (Globals.exitButtonPushed)
		{
			finish();
		}
	}

	private void setupButtons()
	{
		findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A new scan or code is not closed by the cancel of an earlier scan.
				Globals.wasCancelled = false;
				startActivity(new Intent(getApplicationContext(), Scanner.class));
			}
		});
		findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Globals.wasCancelled = false;
				startActivity(new Intent(getApplicationContext(), Enter.class));
			}
		});
		findViewById(R.id.btnLastTrace).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Globals.wasCancelled = false;
				Intent intent = new Intent(getApplicationContext(), Enter.class);
				intent.putExtra("code", PreferenceHelper.getStringFromPreferences("lastTraceCode", Scan.this));
				startActivity(intent);
			}
		});
		findViewById(R.id.btnItsTraceable).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Globals.productData = new ProductData();
				Globals.productData.producerId = "HOME";
				startActivity(new Intent(getApplicationContext(), Web.class));
			}
		});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.exit:
			Globals.exitButtonPushed = true;
			finish();
			return true;
		case R.id.cancel:
			closeOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
