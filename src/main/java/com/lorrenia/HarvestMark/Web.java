/*
 * Shows web content for the current product in a WebView, with a progress dialog until the first
 * page finishes. The URL loaded and the zoom setup depend on Globals.productData.producerId: HOME
 * loads Globals.webImageUrl, "1" loads a producer page built from productCode, and anything else
 * loads Globals.MORP_URL. Back walks the WebView history. At the start of that history it returns
 * to Scan, unless the ProductFound extra holds something other than "false".
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

public class Web extends Activity
{

	private static Button backToProductButton = null;
	private static WebView webview = null;
	private static ImageButton backButton = null;
	private static ImageButton fwdButton = null;
	private static ImageButton traceButton = null;
	/**
	 * Scanner sets this extra to "false" for producer 1 and leaves it out otherwise; both cases
	 * lead Back to Scan.
	 */
	private String productFound = null;
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		productFound = getIntent().getStringExtra("ProductFound");
		Log.d(Globals.TAG,"Webview started");

		traceButton = (ImageButton) (findViewById(R.id.TraceButton));
		traceButton.setOnClickListener(new ImageButton.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Closes this page and starts a new scan.
				finish();
				startActivity(new Intent(getApplicationContext(),Scan.class));
			}
		});
		
		
		webview  = (WebView) (findViewById(R.id.webview));
		WebSettings wbs = webview.getSettings();
		wbs.setJavaScriptEnabled(true);
		// The spinner's dialog opens in its onPreExecute and closes only from onPageFinished,
		// which is why the client below keeps a reference to it.
		final showTheSpinner sts = new showTheSpinner();
		sts.execute();
		webview.setWebViewClient(new WebViewClient()
		{
            // Every link is loaded in this view; a link containing ".pdf" is then reloaded through
            // the Google Docs viewer URL, which replaces it. Returning true keeps the WebView from
            // handling the link itself.
            @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url)
	           {
            	    // Google Doc API for PDF viewer purpose.
            	    view.loadUrl(url);
            	    if (url.contains(".pdf")){
                        view.loadUrl("https://docs.google.com/gview?embedded=true&url="+url);
                    }
	                return true;
	           }
            @Override
            public void onPageFinished(WebView view, String url) 
            {
            	sts.dismissDialog();
            }
	     });

	    if (Globals.productData.producerId.trim().compareTo("HOME")==0)
		{
	    	webview.loadUrl(Globals.webImageUrl);
		}
	    else if (Globals.productData.producerId.trim().compareTo("1")==0)
	    {
	    	Log.d(Globals.TAG, "WEBVIEW GETTING PRODUCER ONE:"+"http://www.producer-one.example/"+Globals.productData.productCode);
    		// Producer 1 pages get a wide viewport with overview mode and zoom controls; other
    		// producers get a narrow layout without zoom and with vertical scrolling only.
    		wbs.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			wbs.setBuiltInZoomControls(true);
			wbs.setLoadWithOverviewMode(true);
			wbs.setUseWideViewPort(true);
			webview.loadUrl("http://www.producer-one.example/"+Globals.productData.productCode);
	    }
		else
		{
			Log.d(Globals.TAG, "WEBVIEW GETTING OTHER PRODUCER");
			Log.d(Globals.TAG,"MORP URL is: "+Globals.MORP_URL);
			wbs.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			wbs.setBuiltInZoomControls(false);
			wbs.setLoadWithOverviewMode(false);
			wbs.setUseWideViewPort(false);
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(false);
			webview.loadUrl(Globals.MORP_URL);
		}
		setupButtons();
	}

	@Override protected void onResume()
	{
		super.onResume();
		Log.d(Globals.TAG,"WEB:onResume");
		if (Globals.exitButtonPushed)
		{
			finish();
		}
	}

	private void setupButtons()
	{

	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean returnValue = true;

		// Back is consumed in both branches: it steps back in history while it can, and otherwise
		// leaves the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
		{
			webview.goBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack())
		{
			finish();
			// null or "false" start a new Scan; any other value only closes this page.
			if(productFound!=null) 
			{
				if(productFound.equalsIgnoreCase("false"))
				{
					startActivity(new Intent(getApplicationContext(),Scan.class));
				}
				else
				{
					finish();
				}				
			}
			else
			{
				startActivity(new Intent(getApplicationContext(),Scan.class));
			}			
		}
		else
		{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Does no background work; it exists only to show the dialog, which stays open until
	 * dismissDialog is called.
	 */
	private class showTheSpinner extends AsyncTask<Void, Void, Void>
	{

		private final ProgressDialog dialog = new ProgressDialog(Web.this);

		//      can use UI thread here
		protected void onPreExecute()
		{
			dialog.setMessage("Loading, please wait");
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final Void... args)
		{
			return null;
		}

		protected void dismissDialog()
		{
			dialog.dismiss();
		}

	}
}
