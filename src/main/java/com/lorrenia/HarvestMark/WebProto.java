/*
 * Shows a web page in a WebView and offers a button that leaves it for another screen. onCreate
 * loads the page named by the shared Globals.webImageUrl, falling back to a fixed address when
 * that is null, then wires the button. onResume closes the screen whenever the shared exit flag
 * has been set, so an exit started elsewhere also unwinds through here.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebProto extends Activity {

	private static ImageButton backToProductButton = null;

	private static WebView webview = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		Log.d(Globals.TAG, "Webview started");
		webview = (WebView) findViewById(R.id.webview);
		// Set the default zoom density.
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		if (Globals.webImageUrl != null)
			webview.loadUrl(Globals.webImageUrl);
		else
			webview.loadUrl("http://www.yahoo.com/");
		
		setupButtons();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(Globals.TAG, "WEBPROTO:onResume");
		
		if (Globals.exitButtonPushed == true) finish();

	}

	private void setupButtons() {
		backToProductButton = (ImageButton) findViewById(R.id.TraceButton);
		backToProductButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Producer "1" goes back to scanning, any other to the web view.
				if (Globals.productData.producerId.trim().compareTo("1") == 0) {
					// Because of the trim, an id such as " 1 " still counts as producer 1, but the
					// comparison is otherwise exact, so "01" goes to Web.
					startActivity(new Intent(getApplicationContext(),
							Scan.class));
				} else {
					startActivity(new Intent(getApplicationContext(),
							Web.class));
				}
			}
		});

	}
}
