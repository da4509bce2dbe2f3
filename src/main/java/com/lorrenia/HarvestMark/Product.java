/*
 * Shows one product's details: a header name, a list of attribute rows aligned in columns, and two
 * images downloaded in the background. onCreate closes the screen at once if Globals.wasCancelled
 * is set. Otherwise it builds two image URLs from Globals.productData and starts getTheData, which
 * shows a progress dialog, loads both images off the UI thread, then sets them on the two image
 * views. Meanwhile setupProduct fills the static PRODUCT_INFO array that the list adapter reads.
 * The More Info button opens Web, and the Trace button closes this screen.
 */
package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class Product extends Activity
{
  
  private TextView productName;
  private ImageButton moreButton=null;
  private ImageButton traceButton=null;
  private ListView listView;
 
  private ImageView imView1=null;
  private ImageView imView2=null;
  private String img1URL=null;
  private String img2URL=null;
  
  static String[] PRODUCT_INFO;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);
     
     // Fixing the screen to portrait stops rotation from recreating the activity, which would
     // rerun onCreate and start the image download again.
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
     setContentView(R.layout.product2);
 
     Log.d(Globals.TAG, "Product Setting Up");
     
     // On cancel the activity finishes without reading Globals.productData or building any views.
     if (Globals.wasCancelled) {
       Log.d(Globals.TAG, "WAS CANCELLED - PRODUCT IS BAILING");
       finish();
      }
     else {

        
        moreButton = (ImageButton) findViewById(R.id.moreInfo);
        traceButton = (ImageButton) findViewById(R.id.btnTrace);
        
        /* Set up the images */
        imView1 = (ImageView) findViewById(R.id.ImageView01);        
        imView2 = (ImageView) findViewById(R.id.ImageView02);
            
      /* The names of the product */
        productName = (TextView) findViewById(R.id.productText);
        
      /* The list of attributes */
        listView = (ListView) findViewById(R.id.ListView01);
        
        // The logo path uses producerId twice, and the product image path uses both producerId and
        // productId.
        img1URL = "http://cdn.producer-portal.example/portal/"+Globals.productData.producerId+"/logo_"+Globals.productData.producerId+".jpg";
        img2URL = "http://cdn.producer-portal.example/portal/"+Globals.productData.producerId+"/product/prod_"+Globals.productData.productId+".jpg";

        // The download runs in parallel with the list setup below, so the images appear only when
        // onPostExecute runs.
        getTheData getData = new getTheData();
	    getData.execute();

        // setupProduct must run before setAdapter, because it creates the PRODUCT_INFO array the
        // adapter reads.
        setupProduct();
        listView.setAdapter(new ArrayAdapter<String>(Product.this,R.layout.list_item,PRODUCT_INFO));
        listView.setDivider(null);
   
        setupButtons();

      }
    }

 	@Override
	protected void onResume() {
	    super.onResume();
	    Log.d(Globals.TAG,"PRODUCT:onResume");
	    Globals.showStates();
	    // This closes the screen when it comes back to the front after the exit flag has been set.
	    if (Globals.exitButtonPushed) {
	       Log.d(Globals.TAG,"FINISHING PRODUCT");
	       finish();
	   }
	}
   
    private void setupProduct()
    {
       // There is one header row plus one row per attribute. For example, an attributeCount of 3
       // gives 4 entries, indexed 0 to 3, and attributes are read from index 1 onward.
       PRODUCT_INFO =  new String[Globals.productData.attributeCount+1];
       
       // This is the name first - the header
       productName.setText(Globals.productData.productInfo);
       String lineItem;
       // %-20s pads the label on the right to 20 characters so values line up. For example,
       // "HarvestMark Code" has 16 characters, so it gets 4 spaces plus the separating space.
       String topItem = String.format( "%-20s %s", "HarvestMark Code",Globals.productData.productCode );
       PRODUCT_INFO[0] = topItem;
       
       if (Globals.productData.attributeCount >=1)
       {
    	  for (int i=1; i <= Globals.productData.attributeCount; i++)
          {
    	     // Cutting names to 20 characters keeps the value column aligned. The cut is written
    	     // back into the shared Globals.productData array, so it persists.
    	     if ( Globals.productData.attributeName[i].length() > 20) Globals.productData.attributeName[i] = Globals.productData.attributeName[i].substring(0, 20);
    	     
    	     lineItem = String.format( "%-20s %s", Globals.productData.attributeName[i],Globals.productData.attributeValue[i] );
    	     PRODUCT_INFO[i] = (lineItem);
    	   }
       }
    }
    
    private void setupButtons()
    {
    
    /* More Info button */
	   moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Web.class);
				// Web receives ProductFound as the string "true", not a boolean.
				intent.putExtra("ProductFound", "true");
				startActivity( intent );
		   }
    	});
	   
	/* Trace button */   
	   traceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
		   }
	   });
 
    }
      
    private class getTheData extends AsyncTask<Void, Void, Void> {

	   /**
	    * The dialog belongs to this activity and is shown and dismissed on the UI thread.
	    */
	   private final ProgressDialog dialog = new ProgressDialog(Product.this);
	   private Drawable drawable2=null;
	   private Drawable drawable=null;
	   
	      @Override
	      protected void onPreExecute() {
	         dialog.setMessage("Please wait");
	         dialog.show();
	      }

	      @Override
	      protected Void doInBackground(final Void... args) {
	    	  
	    	  
	    	  // Both images load one after the other on the worker thread, and either may come
	    	  // back null.
	    	  drawable2 = LoadImageFromWebOperations(img2URL);       	  
	    	  drawable = LoadImageFromWebOperations(img1URL);

	         return null;
	      }

	      @Override
	      protected void onPostExecute(final Void unused) {
	         super.onPostExecute(unused);

	         // This runs on the UI thread, so it may touch the views. A null drawable leaves its
	         // view without an image.
	         imView2.setImageDrawable(drawable2);
	    	 imView1.setImageDrawable(drawable);
	        dialog.dismiss(); // dismiss the dialog after the file was downloaded
	      }

	   }
    

	   /**
	    * Reads the whole response into a growing buffer with an initial capacity of 500 bytes and
	    * decodes it as a bitmap. Any exception is logged and null is returned.
	    */
	   private Drawable LoadImageFromWebOperations(String url) {

		   Log.d(Globals.TAG,"LoadImageFromWebOperations: "+url);
		   Drawable image = null;
		   
		 		  
	    try (InputStream is = (InputStream) new URL(url).getContent();
	        BufferedInputStream bis=new BufferedInputStream(is)) {
	        ByteArrayBuffer baf = new ByteArrayBuffer(500);
	        int current;
	        
	        // read() returns -1 at the end of the stream, and each other value is one byte.
	        while ((current = bis.read()) != -1) { baf.append((byte) current); }
		    byte[] barray = baf.toByteArray();
	          	        
	 	    Bitmap bitmap = BitmapFactory.decodeByteArray(barray, 0, barray.length); 
	 	    
	        image = new BitmapDrawable(bitmap);
	    }catch(Exception e){
	    	Log.e(Globals.TAG,"ERROR:"+e.getMessage());
	    }

    	Log.d(Globals.TAG,"Load Image is done");
	    return image;
	}
	
	}
