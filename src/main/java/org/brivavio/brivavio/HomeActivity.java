/*
 * Shows current station readings, a four-period forecast, and sunrise and sunset times for a
 * county chosen in a spinner, and switches the display between U.S. and metric units. onCreate
 * starts DownloadJSON, which fetches the station feed and the county-to-site table in the
 * background. Its onPostExecute fills the spinner and selects either a saved county or the first
 * site within 15 miles of the device. Each spinner selection converts and shows that station's
 * readings, then starts DownloadJSONForecasting and DownloadJSONSun for the matching site. These
 * tasks and the UI callbacks share state through activity fields: the parallel station lists, the
 * cached unit pairs and the forecast strings that english and metric reuse.
 */
package org.brivavio.brivavio;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by the background tasks or the spinner listener and read later by menu
 * handlers, so the order in which the tasks finish decides what those handlers see.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Device coordinates, filled by the getLastLocation callback and read by
     * DownloadJSON.onPostExecute. Until that callback succeeds they stay 0.0, and distances are
     * measured from that point.
     */
    Double longitude=0.0;
    Double latitude=0.0;

    /**
     * Raw station feed array and the object currently being read from it inside the parsing loop.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    Spinner spinner;

    TextView txtTAIR;
    TextView txtPRCP;
    TextView txtWSPD;
    TextView txtDWPT;
    TextView txtRELH;
    TextView txtSRAD;
    TextView txtWSMX;
    TextView txtWDIR;
    TextView txtDate;
    TextView txtZone;

    /**
     * Scratch values for one row of the counties file, overwritten on every loop pass before being
     * packed into worldlist_county.
     */
    String location_county;
    String location_la;
    String location_long;
    String location_site;

    JSONObject jsonobjectCounties;
    JSONArray jsonarrayCounties;
    /**
     * Rows of {county, lat, lon} taken from the station feed, in feed order. They are used to pick
     * a site near the device when no county is saved.
     */
    ArrayList<String[]> coordinatelist;
    /**
     * Filled in the same loop as worldlist, so index i in both lists refers to the same station.
     * The spinner position is used directly as an index into this list.
     */
    ArrayList<WeatherData> weather;
    ArrayList<String> worldlist;
    /**
     * Rows of {county, site, lat, lon} from the counties file. They map a county name to its
     * forecast site code and to coordinates for the zip and sunrise lookups.
     */
    ArrayList<String[]> worldlist_county;
    /**
     * Each reading is kept as a metric and a U.S. pair, both rounded when a county is selected, so
     * english and metric can redraw the values without converting again.
     */
    Double global_celsius_TAIR=0.0;
    Double global_fahrenheit_TAIR=0.0;

    Double global_celsius_PRCP=0.0;
    Double global_fahrenheit_PRCP=0.0;

    /**
     * Humidity has no unit change, so both fields hold the same rounded value.
     */
    Double global_celsius_RELH=0.0;
    Double global_fahrenheit_RELH=0.0;

    Double global_celsius_WSPD=0.0;
    Double global_fahrenheit_WSPD=0.0;

    Double global_celsius_DWPT=0.0;
    Double global_fahrenheit_DWPT=0.0;

    Double global_celsius_WSMX=0.0;
    Double global_fahrenheit_WSMX=0.0;

    Double global_celsius_SRAD=0.0;
    Double global_fahrenheit_SRAD=0.0;

    /**
     * Compass label such as "SSW". It is the same in both systems, and both fields are set from
     * one value.
     */
    String  global_celsius_WDIR="";
    String  global_fahrenheit_WDIR="";

    /**
     * Celsius forecast temperatures, written only by metric when it converts the °F strings.
     */
    int global_sq1datatemp=0;
    int global_sq2datatemp=0;
    int global_sq3datatemp=0;
    int global_sq4datatemp=0;

    /**
     * Forecast card views, looked up only in DownloadJSONForecasting.onPostExecute. They stay null
     * until a forecast has finished, whether it succeeded or failed.
     */
    TextView sq1_temp;
    TextView sq1_precip_prob;

    TextView sq2_temp;
    TextView sq2_precip_prob;

    TextView sq3_temp;
    TextView sq3_precip_prob;

    TextView sq4_temp;
    TextView sq4_precip_prob;

    TextView tx1_1;
    TextView tx1_2;

    TextView tx2_1;
    TextView tx2_2;

    TextView tx3_1;
    TextView tx3_2;

    TextView tx4_1;
    TextView tx4_2;

    /**
     * Per card: period name, forecast text and icon code, taken from forecast array index 0 to 3.
     */
    String sq1data1,sq1data2,sq1data3;
    String sq2data1,sq2data2,sq2data3;
    String sq3data1,sq3data2,sq3data3;
    String sq4data1,sq4data2,sq4data3;

    /**
     * Forecast temperatures as strings in °F. They are null until a forecast loads and are reset
     * to null when the failure alert is confirmed; english and metric test sq1datatemp for that
     * reason.
     */
    String sq1datatemp, sq2datatemp, sq3datatemp, sq4datatemp;
    String sq1dataprcp, sq2dataprcp, sq3dataprcp, sq4dataprcp;
    String sqr_currentIcon;
    /**
     * Arrays read from the selected site's forecast object; each is indexed by forecast period.
     */
    JSONArray period_name,period_time,icon_name,text,precip_prob,temp_value,temp_label,current_icon;
    String sq1datatemplabel, sq2datatemplabel, sq3datatemplabel, sq4datatemplabel;

    /**
     * Drawable resource names chosen by setIconForecasting for the current conditions icon and the
     * four cards.
     */
    String Sq1DrawableNameCurrent,Sq1DrawableName,Sq2DrawableName,Sq3DrawableName,Sq4DrawableName;
    ImageView img1,img2, img3, img4;
    ImageView imageicon;
    JSONObject jsonobject_forecast,jsonobject_site;

    /**
     * TZNE zone of the selected station. DownloadJSONSun writes it in the background and reads it
     * again in onPostExecute to format sunrise and sunset.
     */
    String zone_data_time="";
    /**
     * UTC time strings from the sunrise service, or "NA" when it gave no result.
     */
    public String st_sunrise;
    public String st_sunset;
    TextView tSunrise;
    TextView tSunset;
    JSONObject jsonobjectSun;
    /**
     * Analytics tracker from the application object. Menu actions and screen visits send events
     * through it.
     */
    Tracker mTracker;
    AnalyticsApplication application;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last fix from the fused location client; its coordinates are copied into latitude and
     * longitude.
     */
    protected Location mLastLocation;

    private static final String TAG = "MyActivity";
    /**
     * Tag for the location permission request, checked again in onRequestPermissionsResult to
     * recognise the answer.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    // Progress dialog shown while the forecast loads.
    public ProgressDialog dialog;

    /**
     * The layout is set before any findViewById call, and the dialog and tracker exist before
     * DownloadJSON starts, because its callbacks use them. The location request runs separately
     * from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.km_wku_wide_white);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.activity_home);

        txtTAIR = findViewById(R.id.txtTAIR);
        txtPRCP = findViewById(R.id.txtPRCP);
        txtWSPD = findViewById(R.id.txtWSPD);
        txtDWPT = findViewById(R.id.txtDWPT);
        txtRELH = findViewById(R.id.txtRELH);
        txtSRAD = findViewById(R.id.txtSRAD);
        txtWSMX = findViewById(R.id.txtWSMX);
        txtWDIR = findViewById(R.id.txtWDIR);
        txtDate = findViewById(R.id.txtdate);
        txtZone = findViewById(R.id.txtZone);

        tx1_1 = findViewById(R.id.cardtextsq1_1);
        tx1_2 = findViewById(R.id.cardtextsq1_2);
        tx2_1 = findViewById(R.id.cardtextsq2_1);
        tx2_2 = findViewById(R.id.cardtextsq2_2);
        tx3_1 = findViewById(R.id.cardtextsq3_1);
        tx3_2 = findViewById(R.id.cardtextsq3_2);
        tx4_1 = findViewById(R.id.cardtextsq4_1);
        tx4_2 = findViewById(R.id.cardtextsq4_2);

        img1 = findViewById(R.id.iconSq1);
        img2 = findViewById(R.id.iconSq2);
        img3 = findViewById(R.id.iconSq3);
        img4 = findViewById(R.id.iconSq4);
        imageicon = findViewById(R.id.img);

        // Configured here but shown only by the spinner listener; DownloadJSONForecasting
        // dismisses it on both its success and failure paths.
        dialog = new ProgressDialog(this,R.style.StyledDialog);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(true);

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts the station and county download; the spinner stays empty until its onPostExecute
        // runs.
        new DownloadJSON().execute();
        // Google Analytics report
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Home")
                .setAction("Visited")
                .build());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources are inflated into the same menu, so their items appear together and
        // are all handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.my_options_menu, menu);
        getMenuInflater().inflate(R.menu.weather, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; unknown items are passed to the superclass.
        boolean flag = true;
        switch (item.getItemId()) {

            case R.id.action_saveCounty:
                savefunction();
                break;
            case R.id.action_clearCounty:
                clearfunction();
                break;
            case R.id.action_metric:
                metric();
                break;

            case R.id.action_english:
                english();
                break;

            // About menu option is clicked
            case R.id.About_a:
                // WebView holding the about text
                WebView wv = new WebView(this);
                // About text and contact details go into two WebViews stacked in one dialog.
                String html1 = "<p>The Regional Weather Network is a network of automated weather and climate monitoring stations developed by the Regional Climate Office at Example University to serve diverse needs in communities across the state.</p>";
                // WebView holding the contact details
                WebView wv1 = new WebView(this);
                String html2 = "<h4 style='color:#000000; font-family:verdana;'>" + "Contact us:"
                        + "</h4>" + "<p>" + "Address: Regional Climate Office " + "</br>"
                        + " Department of Earth Sciences" + "</br> 100 Example Avenue"
                        + " Suite 200 Springfield, ST 00000" + "</p>" + "<p>" + "Phone: " + "<a href='tel:"
                        + "+1-555-555-0100" + "'>" + "555.555.0100</a>" + "</p>" + "<p>"
                        + "Website: " + "<a href='http://weather-network.example" + "'>"
                        + "weather-network.example</a>" + "</p>" + "<p>" + "Email: "
                        + "<a href=mailto:'info@weather-network.example" + "'>" + "info@weather-network.example</a>"
                        + "</p>" + "<p>" + "Facebook: " + "<a href='https://www.facebook.com/weathernetwork/" + "'>"
                        + "facebook.com/weathernetwork</a>" + "</p>"+ "<p>" + "Twitter: " + "<a href='https://twitter.com/weathernetwork" + "'>"+"twitter.com/weathernetwork</a>" + "</p>"
                        + "<p>" + "Instagram: " + "<a href='https://www.instagram.com/weathernetwork/" + "'>"
                        + "instagram.com/weathernetwork</a>" + "</p>"
                        + "</br>";
                // To make the Background for WebView Transparent
                wv.setBackgroundColor(Color.TRANSPARENT);
                wv1.setBackgroundColor(Color.TRANSPARENT);
                // Prepend the text and link styles to both HTML strings
                html2 = "<style media=\"screen\" type=\"text/css\">" + "body {\n"
                        + "    color:#ffffff;\n" + "}\n" + "a:link {color:#005999}\n" + "</style>"
                        + html2;
                // The same stylesheet is added to the front of both strings, so body text is white
                // and links share one color against the gray layout.
                html1 = "<style media=\"screen\" type=\"text/css\">" + "body {\n"
                        + "    color:#ffffff;\n" + "}\n" + "a:link {color:#005999}\n" + "</style>"
                        + html1;
                // Loading the HTML strings into the WebViews
                wv.loadData(html1, "text/html", "UTF-8");
                wv1.loadData(html2, "text/html", "UTF-8");
                // Creating the Layout for our AlertDialog
                LinearLayout linear = new LinearLayout(this);
                // The vertical LinearLayout holds both WebViews as the dialog's custom view.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                linear.setLayoutParams(params);
                linear.setGravity(Gravity.CENTER);
                linear.setPadding(15, 15, 15, 15);
                linear.setBackgroundColor(Color.GRAY);
                linear.setOrientation(LinearLayout.VERTICAL);

                linear.addView(wv);
                linear.addView(wv1);
                // Creating AlertDialog to show the about and contact WebViews
                new AlertDialog.Builder(this, R.style.Dialog).setTitle("Weather Network").setView(linear)
                        .setIcon(R.drawable.km_graphic_black)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Nothing to do, the dialog just closes
                            }
                        }).show();
                // The analytics event is sent when the dialog opens, not when it closes.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("About")
                        .setAction("Visited")
                        .build());
                break;
            // Search option is clicked
            case R.id.action_search:
                // Creating EditText to enter the zip code
                final EditText txtzip = new EditText(this);
                // The hint only shows the expected input; no check is made on what the user types.
                txtzip.setHint("12345");
                // Creating AlertDialog for the zip code popup
                new AlertDialog.Builder(this, R.style.Dialog)
                        .setTitle("Please Enter your Zipcode:")
                        .setMessage("Look for the closer site using your zip code!").setView(txtzip)
                                // Clicked on "OK"
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Getting the zip code from EditText box
                                String zip_entered = txtzip.getText().toString();
                                Log.d("ADebugTag", "url: " + zip_entered);
                                // Passes the typed text as-is to the geocoder search, which may
                                // change the spinner selection.
                                passzip(zip_entered);
                            }
                        })
                                // Clicked cancel
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        }).show();

                // Google Analytics report
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Zipcode")
                        .setAction("Visited")
                        .build());

                break;

            case R.id.refresh:
                // Finishing and restarting with the same intent runs onCreate again, so every
                // download is repeated.
                Log.d("Error", "I am at refresh ");
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;

        }
        return flag;

    }
    // Get the index of Spinner based on string value.

    private int getIndex(Spinner spinner, String myString) {
        // Case-insensitive search for the first matching item. When nothing matches it returns 0,
        // so an unknown name selects the first spinner item.
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void savefunction(){
        // The selected county name is stored under "county" in the "my_county" preferences.
        // DownloadJSON.onPostExecute reads it on the next load so that county is selected first.
        String countyname = spinner.getSelectedItem().toString();
        SharedPreferences sp = getSharedPreferences("my_county", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("county", countyname);
        editor.commit();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Save County")
                .setAction("Visited")
                .build());
        Toast.makeText(getBaseContext(), countyname+" saved", Toast.LENGTH_LONG).show();
    }

    public void clearfunction(){

        SharedPreferences sp = getSharedPreferences("my_county", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears the whole "my_county" file, so the next load picks a site by device location
        // again.
        editor.clear();
        editor.commit();

        // Google Analytics report
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Clear County")
                .setAction("Visited")
                .build());
        Toast.makeText(getBaseContext(), " Clear County", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the cached U.S. values without downloading again. The forecast cards change only
     * while a forecast is loaded.
     */
    public void english(){


        // Setting the current observations extracted from JSON feed on the screen
        txtTAIR.setText(global_fahrenheit_TAIR + " °F");
        txtPRCP.setText(global_fahrenheit_PRCP + " inches");
        txtDWPT.setText(global_fahrenheit_DWPT + " °F");
        txtRELH.setText(global_fahrenheit_RELH + " %");
        txtSRAD.setText(global_fahrenheit_SRAD + "W/m^2");
        txtWSPD.setText(global_fahrenheit_WSPD + "mph");
        txtWDIR.setText(global_fahrenheit_WDIR);
        txtWSMX.setText(global_fahrenheit_WSMX + " mph");
        // Setting the forecasting values extracted from JSON feed on the screen
        if (sq1datatemp != null) {
            sq1_temp.setText(sq1datatemplabel+" : "+sq1datatemp+"°F");
            sq2_temp.setText(sq2datatemplabel+" : "+sq2datatemp+"°F");
            sq3_temp.setText(sq3datatemplabel+" : "+sq3datatemp+"°F");
            sq4_temp.setText(sq4datatemplabel+" : "+sq4datatemp+"°F");
        }

        // Google Analytics report
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("U.S English Units")
                .setAction("Visited")
                .build());

    }
    /**
     * Shows the cached metric values. Observation values are already converted, and forecast
     * temperatures, while a forecast is loaded, are converted here from °F.
     */
    public void metric(){

        txtTAIR.setText(global_celsius_TAIR + " °C");
        txtPRCP.setText(global_celsius_PRCP + " mm");
        txtDWPT.setText(global_celsius_DWPT + " °C");
        txtRELH.setText(global_celsius_RELH + " %");
        txtSRAD.setText(global_celsius_SRAD + " W/m^2");
        txtWSPD.setText(global_celsius_WSPD + "m/s");
        txtWDIR.setText(global_celsius_WDIR);
        txtWSMX.setText(global_celsius_WSMX + " m/s");
        // Setting the forecasting values extracted from JSON feed on the screen
        if (sq1datatemp != null) {
            if (sq1datatemp.equals("NA")) {
                sq1_temp.setText("NA");
            } else {
                // Converts °F to whole °C; for example "75" gives (75 - 32) / 1.8 = 23.9, which
                // rounds to 24. Only the first card's string is checked for null, so all four are
                // assumed to be set together.
                global_sq1datatemp = (int) Math.round((Double.parseDouble(sq1datatemp) - 32.0) / 1.8);
                sq1_temp.setText(sq1datatemplabel+" : "+global_sq1datatemp+"°C");
            }
            if (sq2datatemp.equals("NA")) {
                sq2_temp.setText("NA");
            } else {
                global_sq2datatemp = (int) Math.round((Double.parseDouble(sq2datatemp) - 32.0) / 1.8);
                sq2_temp.setText(sq2datatemplabel+" : "+global_sq2datatemp+"°C");
            }
            if (sq3datatemp.equals("NA")) {
                sq3_temp.setText("NA");
            } else {
                global_sq3datatemp = (int) Math.round((Double.parseDouble(sq3datatemp) - 32.0) / 1.8);
                sq3_temp.setText(sq3datatemplabel+" : "+global_sq3datatemp+"°C");
            }
            if (sq4datatemp.equals("NA")) {
                sq4_temp.setText("NA");
            } else {
                global_sq4datatemp = (int) Math.round((Double.parseDouble(sq4datatemp) - 32.0) / 1.8);
                sq4_temp.setText(sq4datatemplabel+" : "+global_sq4datatemp+"°C");
            }
        }
        // Google Analytics report
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Metric Units")
                .setAction("Visited")
                .build());
    } 

    /**
     * Geocodes the typed zip code and selects the first county whose site is within 15 miles of
     * it. A lookup that finds nothing or throws IOException shows the same toast.
     */
    public void passzip(String zip) {
        Double address_lat,address_long;
        Log.d("ADebugTag", "url inside passzip: " + zip);
        // instantiate geocoder
        Geocoder geocoder = new Geocoder(this);
        try {
            // get corresponding location with zip code
            List<Address> addresses = geocoder.getFromLocationName(zip, 1);
            // check if found location
            if (addresses == null || addresses.isEmpty()) {
                Toast.makeText(getBaseContext(), "Unable to geocode zipcode", Toast.LENGTH_LONG)
                        .show();
            } else {
                // get geographic coordinates associated with zip code
                Address address = addresses.get(0);
                address_lat = address.getLatitude();
                address_long = address.getLongitude();

                // Counties are scanned in file order and the loop stops at the first one under 15
                // miles, which may not be the nearest. If none qualifies, the selection stays as
                // it was.
                for (int i = 0; i < worldlist_county.size(); i++) {
                    String[] myString = worldlist_county.get(i);
                    String loc = myString[0];
                    Double lat1 = Double.parseDouble(myString[2]);
                    Double long1 = Double.parseDouble(myString[3]);
                    // The unit string matches neither "K" nor "N", so the distance stays in
                    // statute miles.
                    Double dis = distance(address_lat, address_long, lat1, long1, " Miles\n");
                    // The 15-mile cutoff is about 0.22 degrees of latitude.
                    if (dis < 15) {
                        Log.d("ADebugTag", "the close station is : " + loc);
                        // Select the close site in the spinner
                        spinner.setSelection(getIndex(spinner, loc));
                        Toast.makeText(getBaseContext(), "The Closer site is: " + loc, Toast.LENGTH_LONG)
                                .show();
                        break;
                    } else {
                        Log.d("ADebugTag", "No close site");

                    }
                }
            }
        } catch (IOException e) {
            Toast.makeText(getBaseContext(), "Unable to geocode zipcode", Toast.LENGTH_LONG)
                    .show();
        }
    }


    @Override
    public void onStart() {
        // The permission check runs each time the activity starts, so a permission granted later
        // still leads to a location fetch.
        super.onStart();

        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }
    }

    /**
     * Gets the last known location of the device and stores its coordinates.
     * <p>
     * Note: this method should be called after location permission has been granted.
     */
    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // The listener is tied to this activity. A missing fix gives a null result, and then the
        // coordinates keep their earlier values.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // Both checks are needed: a successful task can still return no location.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();

                            latitude=mLastLocation.getLatitude();
                            longitude=mLastLocation.getLongitude();

                        }
                    }
                });
    }
    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationPermissionRequest() {
        // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSIONS_REQUEST_CODE.
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    private void requestPermissions() {
        // The request is made only when no rationale is called for. Otherwise nothing is asked,
        // and the coordinates stay at their defaults.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!shouldProvideRationale) {
            startLocationPermissionRequest();
        }
    }
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted, so nothing is done.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                    getLastLocation();
                }
            }
        }
    }

    /**
     * Spherical law of cosines. For two points on one meridian one degree apart, theta is 0, the
     * cosine sum gives cos 1°, acos gives 1 degree, and 1 × 60 × 1.1515 is about 69.1 miles.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // 60 nautical miles per degree of arc, times 1.1515 statute miles per nautical mile.
        dist = dist * 60 * 1.1515;
        // Only "K" (kilometres) and "N" (nautical miles) rescale the result; any other unit leaves
        // it in miles.
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        return (dist);
    }
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Loads the station feed and the county-site table off the main thread, then builds the
     * spinner and chooses its first selection on the main thread.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        /**
         * Set when either download or the parsing fails; onPostExecute shows the maintenance
         * alert.
         */
        boolean error_a_main = false;

        @Override
        protected Void doInBackground(Void... args) {
            // Create the lists
            weather = new ArrayList<WeatherData>();
            // New lists are made on every run, so a refresh never keeps rows from an earlier load.
            worldlist = new ArrayList<String>();
            coordinatelist = new ArrayList<String[]>();
            worldlist_county = new ArrayList<String[]>();

            // Retrieve JSON Objects from the given URL address

            try {
                // Both files are fetched before any parsing, and any exception from either one
                // skips all parsing that follows.
                jsonarray = JSONfunctions.getJSONfromURL("http://weather-network.example/app.json");
                jsonarrayCounties = JSONfunctions.getJSONfromURL("http://data.weather-network.example/QA/counties_sites.json");

                // County rows are kept as {county, site, lat, lon}; optString gives an empty
                // string for missing keys.
                for (int i = 0; i < jsonarrayCounties.length(); i++) {
                    jsonobjectCounties = jsonarrayCounties.getJSONObject(i);
                    location_county = jsonobjectCounties.optString("county");
                    location_la = jsonobjectCounties.optString("Lat");
                    location_long = jsonobjectCounties.optString("Lon");
                    location_site= jsonobjectCounties.optString("Site");

                    // The field order {county, site, lat, lon} is what passzip, DownloadJSONSun and
                    // the site lookup index into.
                    String[] myString={location_county,location_site,location_la,location_long};
                    worldlist_county.add(myString);
                }

                // Every station adds exactly one entry to weather, worldlist and coordinatelist,
                // which keeps their indices aligned.
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrieve JSON Objects
                    WeatherData weatherData = new WeatherData();
                    weatherData.setTAIR(jsonobject.optString("TAIR"));
                    weatherData.setPRCP(jsonobject.optString("PRCP"));
                    weatherData.setWSPD(jsonobject.optString("WSPD"));
                    weatherData.setRELH(jsonobject.optString("RELH"));
                    weatherData.setWDIR(jsonobject.optString("WDIR"));
                    weatherData.setWSMX(jsonobject.optString("WSMX"));
                    weatherData.setSRAD(jsonobject.optString("SRAD"));
                    weatherData.setDWPT(jsonobject.optString("DWPT"));
                    weatherData.setDataDates(jsonobject.optString("UTME"));
                    weatherData.setZones(jsonobject.optString("TZNE"));
                    weather.add(weatherData);
                    worldlist.add(jsonobject.optString("county"));

                    // Coordinates here come from the station feed itself, not from the counties
                    // file.
                    String la = jsonobject.optString("Lat");
                    String lo = jsonobject.optString("Lon");
                    String location_county = jsonobject.optString("county");
                    String[] myString1 = {location_county, la, lo};

                    coordinatelist.add(myString1);
                }
            } catch (Exception e) {
                // Lists built before the failure are kept, so the spinner may show only part of
                // the stations or none.
                error_a_main = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Locate the spinner in activity_home.xml
            spinner = findViewById(R.id.spinner);
            // Spinner adapter
            spinner.setAdapter(new ArrayAdapter<String>(HomeActivity.this,
                    R.layout.spinner_item, worldlist));

            // The alert does not stop the method; the listener and the first selection are still
            // set up.
            if(error_a_main){

                new AlertDialog.Builder(HomeActivity.this, R.style.Dialog)
                        .setTitle("Data not found:")
                        .setMessage("Server maintenance , please try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Click ok
                            public void onClick(DialogInterface dialog, int whichButton) {


                            }
                        })
                        .show();

            }

            // Runs on each selection change, including those made by setSelection in this method
            // and in passzip.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    Log.d("Error", "setOnItemSelectedListener");
                    String spinner_value = String.valueOf(spinner.getSelectedItem());

                    //Finding the Site ID
                    String resultSite = "";
                    // Finds the forecast site code for the chosen county name. If no row matches,
                    // resultSite stays empty and is still passed on.
                    for (int i = 0; i < worldlist_county.size(); i++) {
                        String[] myString = worldlist_county.get(i);
                        String loc = myString[0];
                        String Site = myString[1];
                        if (spinner_value.equals(loc)) {
                            resultSite = Site;
                            break;
                        }
                    }
                    // Shown before the forecast task starts; that task dismisses it.
                    dialog.show();
                    new DownloadJSONForecasting().execute(resultSite);

                    // position is both the spinner index and the index into weather, which holds
                    // because the two lists are built together.
                    String data_zone2 = weather.get(position).getZones();
                    // Arguments are the county name followed by the TZNE zone. DownloadJSONSun reads
                    // them back by position, and the zone is used to print sunrise and sunset in
                    // station time.
                    new DownloadJSONSun().execute(spinner_value,data_zone2);

                    // Readings are strings and may be "NA"; each one is checked before it is
                    // parsed.
                    String TAIR = weather.get(position).getTAIR();
                    String PRCP = weather.get(position).getPRCP();
                    String DWPT = weather.get(position).getDWPT();
                    String RELH = weather.get(position).getRELH();
                    String SRAD = weather.get(position).getSRAD();
                    String WSMX = weather.get(position).getWSMX();
                    String WSPD = weather.get(position).getWSPD();
                    String WDIR = weather.get(position).getWDIR();
                    String data_date = weather.get(position).getDataDates();
                    String data_zone = weather.get(position).getZones();

                    // UTME is read as UTC in "yyyy-MM-dd HH:mm:ss"; for example, 18:00:00 shown in
                    // a zone five hours behind becomes "01:00 PM" under destFormat.
                    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parsed = null;
                    try {
                        parsed = sourceFormat.parse(data_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // An ID the platform does not recognise makes TimeZone fall back to GMT.
                    TimeZone tz = TimeZone.getTimeZone(data_zone);
                    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                    destFormat.setTimeZone(tz);



                    // "NA", an empty time or any other that fails to parse leaves parsed null, so
                    // only a parsed date is formatted.
                    if (parsed == null) {
                        txtDate.setText(" ");
                    } else {
                        txtDate.setText(" " + destFormat.format(parsed) + " ");
                    }

                    if (data_zone.equals("NA")) {
                        txtZone.setText(" ");
                    } else {
                        txtZone.setText(" " + data_zone + " ");
                    }

                    // Temperatures arrive in °C and are rounded to one decimal; for example, 20.0
                    // gives 20.0 °C and 20 × 1.8 + 32 = 68.0 °F.
                    if (!TAIR.equals("NA")) {
                        global_celsius_TAIR = (double) Math.round(Double.parseDouble(TAIR) * 10) / 10;
                        global_fahrenheit_TAIR = (double) Math.round(((Double.parseDouble(TAIR) * 1.8) + 32) * 10) / 10;
                    }

                    if (!PRCP.equals("NA")) {
                        // Precipitation arrives in mm; 12.7 mm / 25.4 gives 0.5 inches, kept to
                        // two decimals.
                        global_celsius_PRCP = (double) Math.round(Double.parseDouble(PRCP) * 100) / 100;
                        global_fahrenheit_PRCP = (double) Math.round((Double.parseDouble(PRCP) / 25.4) * 100) / 100;
                    }

                    if (!DWPT.equals("NA")) {
                        global_celsius_DWPT = (double) Math.round(Double.parseDouble(DWPT) * 10) / 10;
                        global_fahrenheit_DWPT = (double) Math.round(((Double.parseDouble(DWPT) * 1.8) + 32) * 10) / 10;
                    }

                    if (!RELH.equals("NA")) {
                        global_celsius_RELH = (double) Math.round(Double.parseDouble(RELH) * 10) / 10;
                        global_fahrenheit_RELH = (double) Math.round(Double.parseDouble(RELH) * 10) / 10;
                    }

                    if (!SRAD.equals("NA")) {
                        // Solar radiation has no U.S. unit, so both fields hold the same W/m^2
                        // value.
                        global_celsius_SRAD = (double) Math.round(Double.parseDouble(SRAD) * 10) / 10;
                        global_fahrenheit_SRAD = (double) Math.round(Double.parseDouble(SRAD) * 10) / 10;
                    }

                    if (!WSMX.equals("NA")) {
                        global_celsius_WSMX = (double) Math.round(Double.parseDouble(WSMX) * 10) / 10;
                        // Speeds arrive in m/s; 5 / 0.44704 is 11.18…, and rounding to tenths
                        // gives 11.2 mph.
                        global_fahrenheit_WSMX = (double) Math.round(Double.parseDouble(WSMX) / 0.44704 * 10) / 10;
                    }

                    if (!WSPD.equals("NA")) {
                        global_celsius_WSPD = (double) Math.round(Double.parseDouble(WSPD) * 10) / 10;
                        global_fahrenheit_WSPD = (double) Math.round(Double.parseDouble(WSPD) / 0.44704 * 10) / 10;

                    }

                    // Sixteen 22.5-degree sectors, each centred on its compass point; for example,
                    // 200 falls in 191.25 to 213.75 and gives "SSW".
                    String direction = "";
                    Double dWDIR = 0.0;
                    if (WDIR.equals("NA")) {
                        direction = "NA";

                    } else {
                        dWDIR = Double.parseDouble(WDIR);
                        // North is the only sector that wraps past 360, so it is tested with OR
                        // instead of AND.
                        if (dWDIR >= 348.75 || dWDIR < 11.25) {
                            direction = "N";

                        } else if (dWDIR >= 11.25 && dWDIR < 33.75) {
                            direction = "NNE";

                        } else if (dWDIR >= 33.75 && dWDIR < 56.25) {
                            direction = "NE";

                        } else if (dWDIR >= 56.25 && dWDIR < 78.75) {
                            direction = "ENE";

                        } else if (dWDIR >= 78.75 && dWDIR < 101.25) {
                            direction = "E";

                        } else if (dWDIR >= 101.25 && dWDIR < 123.75) {
                            direction = "ESE";

                        } else if (dWDIR >= 123.75 && dWDIR < 146.25) {
                            direction = "SE";

                        } else if (dWDIR >= 146.25 && dWDIR < 168.75) {
                            direction = "SSE";

                        } else if (dWDIR >= 168.75 && dWDIR < 191.25) {
                            direction = "S";

                        } else if (dWDIR >= 191.25 && dWDIR < 213.75) {
                            direction = "SSW";

                        } else if (dWDIR >= 213.75 && dWDIR < 236.25) {
                            direction = "SW";

                        } else if (dWDIR >= 236.25 && dWDIR < 258.75) {
                            direction = "WSW";

                        } else if (dWDIR >= 258.75 && dWDIR < 281.25) {
                            direction = "W";

                        } else if (dWDIR >= 281.25 && dWDIR < 303.75) {
                            direction = "WNW";

                        } else if (dWDIR >= 303.75 && dWDIR < 326.25) {
                            direction = "NW";

                        } else if (dWDIR >= 326.25 && dWDIR < 348.75) {
                            direction = "NNW";
                        }

                    }

                    global_fahrenheit_WDIR = direction;
                    global_celsius_WDIR = direction;


                    // A new selection always shows U.S. units first, whatever unit was chosen
                    // before.
                    if (TAIR.equals("NA")) {
                        txtTAIR.setText("NA");
                    } else {
                        txtTAIR.setText(global_fahrenheit_TAIR + " °F");
                    }

                    if (PRCP.equals("NA")) {
                        txtPRCP.setText("NA");
                    } else {
                        txtPRCP.setText(global_fahrenheit_PRCP + " inches");
                    }

                    if (DWPT.equals("NA")) {
                        txtDWPT.setText("NA");
                    } else {
                        txtDWPT.setText(global_fahrenheit_DWPT + " °F");
                    }

                    if (RELH.equals("NA")) {
                        txtRELH.setText("NA");
                    } else {
                        txtRELH.setText(global_fahrenheit_RELH + " %");
                    }

                    if (SRAD.equals("NA")) {
                        txtSRAD.setText("NA");
                    } else {
                        txtSRAD.setText(global_fahrenheit_SRAD + " W/m^2");
                    }

                    if (WSPD.equals("NA")) {
                        txtWSPD.setText("NA");
                    } else {
                        txtWSPD.setText(global_fahrenheit_WSPD + "mph");
                    }

                    if (WDIR.equals("NA")) {
                        txtWDIR.setText("NA");
                    } else {
                        txtWDIR.setText(global_fahrenheit_WDIR);
                    }

                    if (WSMX.equals("NA")) {
                        txtWSMX.setText("NA");
                    } else {
                        txtWSMX.setText(global_fahrenheit_WSMX + " mph");
                    }



                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            SharedPreferences sp = getSharedPreferences("my_county", MODE_PRIVATE);
                // An empty default means no county has been saved.
                String myStringValue = sp.getString("county", "");

                if (myStringValue == "") {

                    // No saved county: select the first site within 15 miles of the device
                    for (int i = 0; i < coordinatelist.size(); i++) {
                        String[] myString = coordinatelist.get(i);
                        String loc = myString[0];
                        Double lat1 = Double.parseDouble(myString[1]);
                        Double long1 = Double.parseDouble(myString[2]);
                        // Uses the device coordinates as they are at this moment; if the location
                        // callback has not run yet, they are still 0.0.
                        Double dis = distance(latitude, longitude, lat1, long1, " Miles\n");

                        if (dis < 15) {
                            spinner.setSelection(getIndex(spinner, loc));
                            break;
                        }
                    }
                }else{
                    spinner = findViewById(R.id.spinner);
                    // The saved name is found case-insensitively; an unknown name falls back to
                    // position 0.
                    spinner.setSelection(getIndex(spinner, myStringValue));
                }

            }
        }

    /**
     * Looks up the selected county's coordinates, fetches today's sunrise and sunset in UTC, and
     * shows them in the station's time zone.
     */
    private class DownloadJSONSun extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // Arguments come by position: county name first, then TZNE zone.
            String countyName = params[0];
            zone_data_time=params[1];

            // Stops at the first county row with a matching name. With no match, st_sunrise and
            // st_sunset keep their values from the previous run.
            for (int i = 0; i < worldlist_county.size(); i++) {

                String[] myString = worldlist_county.get(i);
                String loc = myString[0];
                Double lat = Double.parseDouble(myString[2]);
                Double lon = Double.parseDouble(myString[3]);

                if (loc.equals(countyName)) {

                    // formatted=0 asks the service for ISO 8601 UTC times instead of formatted
                    // local text.
                    jsonobjectSun = JSONfunctions.getJSONObjectfromURL("https://api.sunrise-sunset.org/json?lat=" + lat + "&lng=" + lon + "&date=today&formatted=0");

                    // A failed download or an answer without results gives "NA" for both times.
                    JSONObject jo = new JSONObject();
                    try {
                        if (jsonobjectSun != null) {
                            jo = jsonobjectSun.getJSONObject("results");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // "NA" is the default when "results" was missing or the download returned
                    // null.
                    st_sunrise = jo.optString("sunrise", "NA");
                    st_sunset = jo.optString("sunset", "NA");

                    break;
                }

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void args) {


            tSunset = findViewById(R.id.txtSunset);
            tSunrise = findViewById(R.id.txtSunrise);

            // Times are shown only when both are present; otherwise both fields are cleared.
            if(!st_sunrise.equals("NA")&&!st_sunset.equals("NA")){

                // Matches the service's UTC offset as literal text, so only times ending in
                // "+00:00" parse.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = null;
                Date parsed2 = null;
                try {
                    parsed = sourceFormat.parse(st_sunrise);
                    parsed2 = sourceFormat.parse(st_sunset);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                TimeZone tz = TimeZone.getTimeZone(zone_data_time);
                // For example, a sunrise at 11:30 UTC in a zone five hours behind is shown as
                // "6:30 AM".
                SimpleDateFormat destFormat = new SimpleDateFormat("h:mm a");
                destFormat.setTimeZone(tz);
                String result = destFormat.format(parsed);
                String result2 = destFormat.format(parsed2);

                tSunrise.setText(result);
                tSunset.setText(result2);


            }else{

                tSunset.setText("");
                tSunrise.setText("");

            }
        }

    }
    /**
     * Downloads the shared forecast file, takes the selected site's object, and fills the four
     * forecast cards and the current conditions icon.
     */
    public class DownloadJSONForecasting extends AsyncTask<String, Void, Void> {

        String siteCode;
        /**
         * Set when the download or the site lookup fails, or later when the site lacks a needed
         * array; onPostExecute then clears the cards.
         */
        boolean error_a=false;

        @Override
        protected Void doInBackground(String... params) {

            siteCode = params[0];

            try {
                // Starts from empty objects so that a failed run does not keep the previous site's
                // forecast objects.
                jsonobject_forecast = new JSONObject();
                jsonobject_site = new JSONObject();
                period_time = new JSONArray();
                icon_name = new JSONArray();
                text = new JSONArray();
                precip_prob = new JSONArray();

                jsonobject_forecast = JSONfunctions.getJSONObjectfromURL("http://weather-network.example/forecast.json");
                // The file is keyed by site code; a missing key throws and is handled as no data.
                jsonobject_site = jsonobject_forecast.getJSONObject(siteCode);
            }

            catch (Exception e) {
                error_a=true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {

            // The failure alert names the county currently selected in the spinner.
            if(error_a){
                String spinner_value = String.valueOf(spinner.getSelectedItem());

                new AlertDialog.Builder(HomeActivity.this, R.style.Dialog)
                        .setTitle("Data not found:")
                        .setMessage("No forecasting data for " + spinner_value +" county, please try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Click ok
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The views are looked up again because the sq*_temp and precip
                                // views are still null if no forecast has loaded before.
                                tx1_1 = findViewById(R.id.cardtextsq1_1);
                                tx1_2 = findViewById(R.id.cardtextsq1_2);
                                tx2_1 = findViewById(R.id.cardtextsq2_1);
                                tx2_2 = findViewById(R.id.cardtextsq2_2);
                                tx3_1 = findViewById(R.id.cardtextsq3_1);
                                tx3_2 = findViewById(R.id.cardtextsq3_2);
                                tx4_1 = findViewById(R.id.cardtextsq4_1);
                                tx4_2 = findViewById(R.id.cardtextsq4_2);

                                img1 = findViewById(R.id.iconSq1);
                                img2 = findViewById(R.id.iconSq2);
                                img3 = findViewById(R.id.iconSq3);
                                img4 = findViewById(R.id.iconSq4);
                                imageicon = findViewById(R.id.img);

                                sq1_temp = findViewById(R.id.cardtextsq1_temp);
                                sq1_precip_prob = findViewById(R.id.cardtextsq1_precip_prob);

                                sq2_temp = findViewById(R.id.cardtextsq2_temp);
                                sq2_precip_prob = findViewById(R.id.cardtextsq2_precip_prob);

                                sq3_temp = findViewById(R.id.cardtextsq3_temp);
                                sq3_precip_prob = findViewById(R.id.cardtextsq3_precip_prob);

                                sq4_temp = findViewById(R.id.cardtextsq4_temp);
                                sq4_precip_prob = findViewById(R.id.cardtextsq4_precip_prob);

                                tx1_1.setText("NA");
                                tx1_2.setText("");
                                tx2_1.setText("NA");
                                tx2_2.setText("");
                                tx3_1.setText("NA");
                                tx3_2.setText("");
                                tx4_1.setText("NA");
                                tx4_2.setText("");
                                sq1_temp.setText("");
                                sq2_temp.setText("");
                                sq3_temp.setText("");
                                sq4_temp.setText("");
                                // Forgets the cleared forecast, so a change of units shows none.
                                sq1datatemp = sq2datatemp = sq3datatemp = sq4datatemp = null;
                                sq1_precip_prob.setText("");
                                sq2_precip_prob.setText("");
                                sq3_precip_prob.setText("");
                                sq4_precip_prob.setText("");
                                // Resource ID 0 removes the image from each view.
                                img1.setImageResource(0);
                                img2.setImageResource(0);
                                img3.setImageResource(0);
                                img4.setImageResource(0);
                                imageicon.setImageResource(0);
                            }
                        })
                        .show();
                // The progress dialog closes right away; the cards are cleared only when the user
                // presses OK.
                dialog.dismiss();

            }else{

                try {
                    // Each getJSONArray throws if its key is absent, so a site missing any one
                    // array goes to the catch.
                    period_name=jsonobject_site.getJSONArray("period-name");
                    period_time=jsonobject_site.getJSONArray("period-time");
                    icon_name=jsonobject_site.getJSONArray("icon-name");
                    text=jsonobject_site.getJSONArray("text");
                    precip_prob=jsonobject_site.getJSONArray("precip-prob");
                    temp_value=jsonobject_site.getJSONArray("temperature");
                    temp_label=jsonobject_site.getJSONArray("temperature-label");
                    current_icon=jsonobject_site.getJSONArray("current-icon");

                    // Cards 1 to 4 take indices 0 to 3 of each array; optString gives an empty
                    // string for an index past the end.
                    sq1data1=period_name.optString(0);
                    sq1data2=text.optString(0);
                    sq1data3=icon_name.optString(0);

                    sq2data1=period_name.optString(1);
                    sq2data2=text.optString(1);
                    sq2data3=icon_name.optString(1);

                    sq3data1=period_name.optString(2);
                    sq3data2=text.optString(2);
                    sq3data3=icon_name.optString(2);

                    sq4data1=period_name.optString(3);
                    sq4data2=text.optString(3);
                    sq4data3=icon_name.optString(3);

                    sq1datatemp=temp_value.optString(0);
                    sq1datatemplabel=temp_label.optString(0);

                    sq2datatemp=temp_value.optString(1);
                    sq2datatemplabel=temp_label.optString(1);

                    sq3datatemp=temp_value.optString(2);
                    sq3datatemplabel=temp_label.optString(2);

                    sq4datatemp=temp_value.optString(3);
                    sq4datatemplabel=temp_label.optString(3);

                    sq1dataprcp=precip_prob.optString(0);
                    sq2dataprcp=precip_prob.optString(1);
                    sq3dataprcp=precip_prob.optString(2);
                    sq4dataprcp=precip_prob.optString(3);

                    // Only the first current-icon entry is used, for the large image.
                    sqr_currentIcon=current_icon.optString(0);

                } catch (JSONException e) {
                    // A site without one of the arrays is shown like a missing site.
                    e.printStackTrace();
                    error_a = true;
                    // Re-entering with error_a set runs the failure branch; returning stops this
                    // call from drawing cards with partly updated fields.
                    onPostExecute(args);
                    return;
                }

                Sq1DrawableNameCurrent = setIconForecasting(sqr_currentIcon);

                Sq1DrawableName = setIconForecasting(sq1data3);
                Sq2DrawableName = setIconForecasting(sq2data3);
                Sq3DrawableName = setIconForecasting(sq3data3);
                Sq4DrawableName = setIconForecasting(sq4data3);

                // These views are first looked up here, which is why english and metric check for
                // a loaded forecast before using them.
                sq1_temp = findViewById(R.id.cardtextsq1_temp);
                sq1_precip_prob = findViewById(R.id.cardtextsq1_precip_prob);

                sq2_temp = findViewById(R.id.cardtextsq2_temp);
                sq2_precip_prob = findViewById(R.id.cardtextsq2_precip_prob);

                sq3_temp = findViewById(R.id.cardtextsq3_temp);
                sq3_precip_prob = findViewById(R.id.cardtextsq3_precip_prob);

                sq4_temp = findViewById(R.id.cardtextsq4_temp);
                sq4_precip_prob = findViewById(R.id.cardtextsq4_precip_prob);

                Resources res = getResources();

                // setIconForecasting returns one of a fixed set of names; getIdentifier returns 0
                // for a name that has no drawable.
                int resID1 = res.getIdentifier(Sq1DrawableName, "drawable", getPackageName());
                int resID2 = res.getIdentifier(Sq2DrawableName, "drawable", getPackageName());
                int resID3 = res.getIdentifier(Sq3DrawableName, "drawable", getPackageName());
                int resID4 = res.getIdentifier(Sq4DrawableName, "drawable", getPackageName());

                int resID5 = res.getIdentifier(Sq1DrawableNameCurrent, "drawable", getPackageName());

                Drawable drawable1 = res.getDrawable(resID1);
                Drawable drawable2 = res.getDrawable(resID2);
                Drawable drawable3 = res.getDrawable(resID3);
                Drawable drawable4 = res.getDrawable(resID4);
                Drawable drawableicon = res.getDrawable(resID5);
                // The current conditions icon is set before the four card icons.
                imageicon.setImageDrawable(drawableicon);

                // -- set drawable to ImageView
                img1.setImageDrawable(drawable1);
                img2.setImageDrawable(drawable2);
                img3.setImageDrawable(drawable3);
                img4.setImageDrawable(drawable4);

                tx1_1.setText(sq1data1);
                tx1_2.setText(sq1data2);
                tx2_1.setText(sq2data1);
                tx2_2.setText(sq2data2);
                tx3_1.setText(sq3data1);
                tx3_2.setText(sq3data2);
                tx4_1.setText(sq4data1);
                tx4_2.setText(sq4data2);

                // Temperatures are shown in °F here even when metric was chosen earlier; switching
                // units redraws them.
                if (sq1datatemp.equals("NA")) {
                    sq1_temp.setText("NA");
                } else {
                    sq1_temp.setText(sq1datatemplabel + " : " + sq1datatemp + "°F");
                }

                if (sq2datatemp.equals("NA")) {
                    sq2_temp.setText("NA");
                } else {
                    sq2_temp.setText(sq2datatemplabel + " : " + sq2datatemp + "°F");
                }

                if (sq3datatemp.equals("NA")) {
                    sq3_temp.setText("NA");
                } else {
                    sq3_temp.setText(sq3datatemplabel + " : " + sq3datatemp + "°F");
                }

                if (sq4datatemp.equals("NA")) {
                    sq4_temp.setText("NA");
                } else {
                    sq4_temp.setText(sq4datatemplabel + " : " + sq4datatemp + "°F");
                }


                // A missing rain chance leaves the line empty instead of showing "NA".
                if (sq1dataprcp.equals("NA")) {
                    sq1_precip_prob.setText("");
                } else {
                    sq1_precip_prob.setText("Rain : " + sq1dataprcp + "%");
                }

                if (sq2dataprcp.equals("NA")) {
                    sq2_precip_prob.setText("");
                } else {
                    sq2_precip_prob.setText("Rain : " + sq2dataprcp + "%");
                }

                if (sq3dataprcp.equals("NA")) {
                    sq3_precip_prob.setText("");
                } else {
                    sq3_precip_prob.setText("Rain : " + sq3dataprcp + "%");
                }

                if (sq4dataprcp.equals("NA")) {
                    sq4_precip_prob.setText("");
                } else {
                    sq4_precip_prob.setText("Rain : " + sq4dataprcp + "%");
                }

                // The progress dialog closes only after every card has been filled.
                dialog.dismiss();

            }
        }
    }

    // Maps a forecast icon code to the name of a local drawable.
    public String setIconForecasting(String nwsiconName){

        // Branches are tested in order and each one matches by prefix, so codes that share a
        // prefix must be handled in an earlier branch. The placeholder is the fallback for
        // anything unmatched.
        String name = "placeholderweathericonwhite";

        if (nwsiconName.startsWith("NA")) {
            name = "placeholderweathericonwhite";
        }
        else if (nwsiconName.startsWith("skc")|| nwsiconName.startsWith("few") || nwsiconName.startsWith("hot")) {
            name = "sunweathericonwhite";
        }
        else if (nwsiconName.startsWith("nskc")|| nwsiconName.startsWith("nfew")) {
            name = "moonweathericonwhite";
        }
        else if (nwsiconName.startsWith("ra_sn") || nwsiconName.startsWith("raip")
                || nwsiconName.startsWith("fzra") || nwsiconName.startsWith("ra_fzra")
                || nwsiconName.startsWith("fzra_sn") || nwsiconName.startsWith("nra_sn")
                || nwsiconName.startsWith("nraip") || nwsiconName.startsWith("nfzra")
                || nwsiconName.startsWith("nra_fzra") || nwsiconName.startsWith("nfzra_sn")) {
            // Must come before the rain branch: "ra_sn" also starts with "ra", and here it maps to
            // the mixed icon instead of rain.
            name = "windymixweathericonwhite";
        }
        else if (nwsiconName.startsWith("scttsra") || nwsiconName.startsWith("hi_tsra")
                || nwsiconName.startsWith("nscttsra")
                || nwsiconName.startsWith("hi_ntsra")) {
            // Must come before the cloudy branch; otherwise "scttsra" would match "sct" and show
            // clouds.
            name = "thunderweathericonwhite";
        }
        else if (nwsiconName.startsWith("sct") || nwsiconName.startsWith("bkn")
                || nwsiconName.startsWith("ovc") || nwsiconName.startsWith("nsct")
                || nwsiconName.startsWith("nbkn") || nwsiconName.startsWith("novc")) {
            name = "cloudyweathericonwhite";
        }
        else if (nwsiconName.startsWith("nfg") || nwsiconName.startsWith("fg")
                || nwsiconName.startsWith("ndu") || nwsiconName.startsWith("nfu")
                || nwsiconName.startsWith("du") || nwsiconName.startsWith("fu")|| nwsiconName.startsWith("hz")) {
            name = "fogweathericonwhite";
        }
        else if (nwsiconName.startsWith("cold") || nwsiconName.startsWith("ncold")) {
            name = "coldweathericonwhite";
        }
        else if (nwsiconName.startsWith("sn") || nwsiconName.startsWith("ip")
                || nwsiconName.startsWith("snip") || nwsiconName.startsWith("blizzard")|| nwsiconName.startsWith("nsn")|| nwsiconName.startsWith("nip")
                || nwsiconName.startsWith("nsnip")|| nwsiconName.startsWith("nblizzard")) {
            // "snip" and "nsnip" already match "sn" and "nsn", so their own tests give the same
            // icon.
            name = "snowweathericonwhite";
        }
        else if (nwsiconName.startsWith("minus_ra") || nwsiconName.startsWith("ra")
                || nwsiconName.startsWith("shra") || nwsiconName.startsWith("nra")|| nwsiconName.startsWith("nshra")) {
            // Plain and shower rain codes reach this branch because the mixed precipitation codes
            // were caught earlier.
            name = "rainweathericonwhite";
        }
        else if (nwsiconName.startsWith("hi_shwrs") || nwsiconName.startsWith("hi_nshwrs")) {
            name = "heavyrainweathericonwhite";
        }
        else if (nwsiconName.startsWith("fc")|| nwsiconName.startsWith("tor")
                || nwsiconName.startsWith("hur_warn") || nwsiconName.startsWith("hur_watch")
                || nwsiconName.startsWith("ts_warn") || nwsiconName.startsWith("ts_watch")
                || nwsiconName.startsWith("ts_nowarn")|| nwsiconName.startsWith("nfc")
                || nwsiconName.startsWith("ntor")|| nwsiconName.startsWith("tsra")
                || nwsiconName.startsWith("ntsra")) {
            name = "thunderstormweathericonwhite";
        }
        else if (nwsiconName.startsWith("wind_skc") || nwsiconName.startsWith("wind_few")
                || nwsiconName.startsWith("nwind_skc") || nwsiconName.startsWith("nwind_few")) {
            // Wind codes start with "wind" or "nwind", which no earlier prefix matches, so they
            // reach these two branches.
            name = "windweathericonwhite";
        }
        else if (nwsiconName.startsWith("wind_sct") || nwsiconName.startsWith("wind_bkn")
                || nwsiconName.startsWith("wind_ovc")|| nwsiconName.startsWith("nwind_sct")
                || nwsiconName.startsWith("nwind_bkn")|| nwsiconName.startsWith("nwind_ovc")) {
            name = "cloudywindweathericonwhite";
        }

        // For example, "nbkn" gives "cloudywindweathericonwhite" only if it had started with
        // "nwind_bkn"; as it is, it gives "cloudyweathericonwhite".
        return name;
    }
}
