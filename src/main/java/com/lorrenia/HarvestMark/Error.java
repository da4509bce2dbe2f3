/*
 * Shows a code that the trace service does not know. Try again returns to where the code came
 * from (Globals.previousScreenName); Contact us shows the contact message, whose button comes back.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Error extends Activity
{
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showError();
	}

	@Override protected void onResume()
	{
		super.onResume();
		Log.d(Globals.TAG, "ERROR:onResume");
		if (Globals.exitButtonPushed)
		{
			finish();
		}
	}

	private void showError()
	{
		setContentView(R.layout.error);
		((TextView) findViewById(R.id.youEntered)).setText("You entered: " + Globals.BAD_CODE);
		findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
				Class<?> previous = "Scanner".equals(Globals.previousScreenName) ? Scanner.class : Enter.class;
				startActivity(new Intent(getApplicationContext(), previous));
			}
		});
		findViewById(R.id.contactUs).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setContentView(R.layout.contactus);
				findViewById(R.id.btnCancelEmail).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						showError();
					}
				});
			}
		});
	}
}
