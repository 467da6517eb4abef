/*
 * Measures download speed on a button press. The click handler checks the active network, records
 * its label in strTienTo, and starts TheTask only when a connection exists. TheTask runs
 * CheckTocDoInternet off the main thread; that method times one HTTP download and stores the rate
 * in kilobits per second as a string in Tocdo. onPostExecute then parses that string on the main
 * thread and shows it in Kbs or Mbs beside the network label. onCreate also builds a banner ad and
 * adds it to the layout.
 */
package speed.test.wifi.networkconnection.free;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	Button btn1;
	/**
	 * Network label set by the click handler before the task starts, but shown only when the task
	 * finishes.
	 */
	String strTienTo;
	/**
	 * doInBackground writes this before onPostExecute reads it, so this initial text is never
	 * parsed there.
	 */
	String Tocdo = "0 Kbs";
	TextView txtTocDo;
	TextView txtTienTo;
	
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		

		RelativeLayout layout = findViewById(R.id.mainLayout2);
		
        // Create the adView
        adView = new AdView(this);

       
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);


        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Add the AdView to the view hierarchy.
        layout.addView(adView);

		btn1 = findViewById(R.id.button1);
		txtTocDo = findViewById(R.id.txtTextView);
		txtTienTo = findViewById(R.id.txtTextView2);


		// Fetched once and captured by the click listener, which asks for the active network again
		// on every click.
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		
		    btn1.setOnClickListener(new View.OnClickListener() {
	
		        @Override
		        public void onClick(View v) {
		        	try {
			            NetworkInfo netInfo = cm.getActiveNetworkInfo();
			            
			            strTienTo = "WIFI";
			            
			            // Any non-WiFi network type gets the second label. With no active network
			            // the label stays WIFI, but the next check stops the test from running.
			            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI)
			            {
			            	strTienTo="GPRS - 3G";
			            }
		
			            // Without a connected or connecting network, only the button text changes
			            // and the speed label keeps its previous value.
			            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			            	 new TheTask().execute();
			            } else {
			            	btn1.setText("KHONG KETNOI");
			            }
	            	} catch (Exception exx) {
		            	Log.d("loi ", "loi " + exx);
		            }  
		        }
		    });
		
	
	}


	class TheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Tocdo holds Float.toString output from CheckTocDoInternet here, so it parses back to
            // the same number.
            float tocDoKbs = Float.parseFloat(Tocdo);
            txtTienTo.setText(strTienTo);
            if (tocDoKbs < 0)
            {
            	// A failed download shows no connection rather than a speed of zero.
            	txtTocDo.setText("KHONG KETNOI");
            }
            else if (tocDoKbs < 1000)
            {
            	// Keeps at most the first four characters, so 85.0 becomes "85.0 Kbs".
            	txtTocDo.setText(Tocdo.substring(0, Math.min(4, Tocdo.length())) + " Kbs");
            }else{
            	// Converts to megabits and keeps the same four-character cut: 10000 gives "10.0
            	// Mbs" and 2500 gives "2.5 Mbs".
            	String strTocDoMbs = Float.toString(tocDoKbs/1000);
            	String strTocDoMbsShort = strTocDoMbs.substring(0, Math.min(4, strTocDoMbs.length()));
            	txtTocDo.setText(strTocDoMbsShort + " Mbs");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }	

        @Override
        protected Void doInBackground(Void... params) {
        	// Runs on a worker thread, because Android rejects network calls made on the main
        	// thread.
        	Tocdo = CheckTocDoInternet();
			return null;
        }
    }
	
	public String CheckTocDoInternet() {
        // Timing starts before the request is sent, so connection setup counts toward the measured
        // time.
        long startTime = System.currentTimeMillis();

        float bandwidth = -1;

        try {
            HttpGet httpRequest = new HttpGet(new URL("http://ds-vn.serving-sys.com/BurstingRes//Site-29089/Type-12/c2bc6a13-1718-4cd8-9774-042991d01279.flv")
                    .toURI());
           
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = httpClient.execute(httpRequest);

                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufHttpEntity;
                try {
                    // Wrapping the entity reads the response body before endTime is taken, so the
                    // elapsed time covers both the request and the body transfer.
                    bufHttpEntity = new BufferedHttpEntity(entity);
                    long contentLength = bufHttpEntity.getContentLength();
                    long endTime = System.currentTimeMillis();
                    Log.d("Dowload", "[BENCHMARK] Dowload time :"+(endTime - startTime) + " ms");
                    Log.d("Dowload", "[BENCHMARK] Dowload contentLength :"+ contentLength+ " ms");
                    // Kilobits per second (bytes per millisecond times 8), using whole-number long
                    // division before the float conversion. For example, 2,000,000 bytes in 1,600 ms
                    // gives 10000.
                    bandwidth = (contentLength * 8 / (endTime - startTime) );
                   
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after success or after a caught protocol or IO error, so the client's
            // connections are released either way.
            httpClient.getConnectionManager().shutdown();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Any caught failure leaves bandwidth at -1, so the result is "-1.0".
        return Float.toString(bandwidth);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
