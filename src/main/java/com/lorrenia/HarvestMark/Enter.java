/*
 * Code entry: the code typed into EditText01, or the one handed over as the "code" extra (the
 * last trace), is looked up off the UI thread behind a progress dialog. A found product opens
 * Product, an unknown code opens Error, and an unreachable service shows an alert.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class Enter extends Activity
{
	private EditText codeField = null;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter);
		codeField = (EditText) findViewById(R.id.EditText01);
		findViewById(R.id.goodEntry).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new getTheData().execute(codeField.getText().toString());
			}
		});
		findViewById(R.id.returnToScan).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		String code = getIntent().getStringExtra("code");
		if (code != null)
		{
			codeField.setText(code);
			new getTheData().execute(code);
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		Log.d(Globals.TAG, "ENTER:onResume");
		if (Globals.exitButtonPushed)
		{
			finish();
		}
	}

	private class getTheData extends AsyncTask<String, Void, String>
	{
		private final ProgressDialog dialog = new ProgressDialog(Enter.this);
		private String code = null;

		protected void onPreExecute()
		{
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		protected String doInBackground(final String... codes)
		{
			code = codes[0];
			return new RequestProcessor().getMORPandRelatedData(code, getApplicationContext());
		}

		protected void onPostExecute(final String result)
		{
			dialog.dismiss();
			if (result.compareTo("NG") == 0)
			{
				AlertDialog.Builder adb = new AlertDialog.Builder(Enter.this);
				adb.setTitle("Communications Error");
				adb.setMessage("Cannot connect to the server");
				adb.setPositiveButton("OK", null);
				adb.show();
			}
			else if (Globals.productData.producerId == null)
			{
				Globals.BAD_CODE = code;
				Globals.previousScreenName = "Enter";
				finish();
				startActivity(new Intent(getApplicationContext(), Error.class));
			}
			else
			{
				finish();
				startActivity(new Intent(getApplicationContext(), Product.class));
			}
		}
	}
}
