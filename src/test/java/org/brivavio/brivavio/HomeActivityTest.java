/*
 * Drives HomeActivity under Robolectric through its spinner, menu and dialogs, and checks the
 * texts, icons, toasts and dialogs it shows. Each test starts the screen with Launcher.startHome,
 * and after any action that loads data it calls Launcher.idle so that background work finishes and
 * its results reach the views before the asserts run. The Geocoder shadow answers zip searches. A
 * county saved in one test survives a later startHome in the same test, and the save and unit
 * tests rely on this.
 */
package org.brivavio.brivavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering the shadow here means any Geocoder that HomeActivity creates answers from
 * GeocodingService instead of the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.GeocodingService.class)
public class HomeActivityTest {

    /** Stands in for the geocoding service: zip 62656 lies in Logan county, other zips are unknown. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Replaces getFromLocationName and ignores maxResults; any zip other than 62656 gets an
         * empty list, which the search test expects to end in "Unable to geocode zipcode".
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (locationName.equals("62656")) {
                Address address = new Address(Locale.US);
                address.setLatitude(40.1420);
                address.setLongitude(-89.3645);
                found.add(address);
            }
            return found;
        }
    }

    @Test
    public void startsWithTheSevenMenuItems() {
        HomeActivity home = Launcher.startHome();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The count alone could pass with wrong items, so the loop also looks up each id.
        assertEquals(7, menu.size());
        for (int id : new int[] {R.id.action_search, R.id.refresh, R.id.action_saveCounty,
                R.id.action_clearCounty, R.id.About_a, R.id.action_metric, R.id.action_english}) {
            assertNotNull(menu.findItem(id));
        }
    }

    @Test
    public void startListsTheCountiesAndShowsTheFirstInUsUnits() {
        HomeActivity home = Launcher.startHome();
        Spinner spinner = home.findViewById(R.id.spinner);
        List<Object> counties = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            counties.add(spinner.getItemAtPosition(i));
        }
        // Later tests select by position in this order: 1 is Menard, 2 is Logan and 3 is Macon.
        assertEquals(Arrays.asList("Sangamon", "Menard", "Logan", "Macon"), counties);
        assertEquals(0, spinner.getSelectedItemPosition());
        // With no saved county the first one shows in US units, and the asserts fix exact spacing:
        // the wind speed has no space before "mph", the gust has one, and the date and zone are
        // padded with spaces.
        assertEquals("68.5 °F", text(home, R.id.txtTAIR));
        assertEquals("0.5 inches", text(home, R.id.txtPRCP));
        assertEquals("56.1 °F", text(home, R.id.txtDWPT));
        assertEquals("65.2 %", text(home, R.id.txtRELH));
        assertEquals("512.4 W/m^2", text(home, R.id.txtSRAD));
        assertEquals("10.1mph", text(home, R.id.txtWSPD));
        assertEquals("N", text(home, R.id.txtWDIR));
        assertEquals("22.4 mph", text(home, R.id.txtWSMX));
        assertEquals(" 2026-12-12 12:00 PM ", text(home, R.id.txtdate));
        assertEquals(" America/Chicago ", text(home, R.id.txtZone));
    }

    @Test
    public void countyWithNaReadingsShowsNaAndABlankTime() {
        // Menard shows "NA" for temperature and direction while its other fields keep numbers, and
        // its date field holds a single space instead of a time.
        HomeActivity home = select(Launcher.startHome(), 1);
        assertEquals(" ", text(home, R.id.txtdate));
        assertEquals("NA", text(home, R.id.txtTAIR));
        assertEquals("NA", text(home, R.id.txtWDIR));
        assertEquals("0.1 inches", text(home, R.id.txtPRCP));
        assertEquals("50.2 °F", text(home, R.id.txtDWPT));
        select(home, 3);
        assertEquals(" ", text(home, R.id.txtdate));
    }

    @Test
    public void forecastCardsAndTheDialogForACountyWithoutForecast() {
        HomeActivity home = Launcher.startHome();
        assertEquals("This Afternoon", text(home, R.id.cardtextsq1_1));
        assertEquals("Partly sunny", text(home, R.id.cardtextsq1_2));
        assertEquals("High : 68°F", text(home, R.id.cardtextsq1_temp));
        // The first card has no precipitation text, while the second card shows "Rain : 60%".
        assertEquals("", text(home, R.id.cardtextsq1_precip_prob));
        assertEquals("Sunday Night", text(home, R.id.cardtextsq4_1));
        assertEquals("NA", text(home, R.id.cardtextsq4_temp));
        assertEquals("Rain : 60%", text(home, R.id.cardtextsq2_precip_prob));
        assertEquals(R.drawable.cloudyweathericonwhite, icon(home, R.id.iconSq1));
        assertEquals(R.drawable.thunderstormweathericonwhite, icon(home, R.id.iconSq2));
        assertEquals(R.drawable.rainweathericonwhite, icon(home, R.id.iconSq3));
        assertEquals(R.drawable.moonweathericonwhite, icon(home, R.id.iconSq4));
        assertEquals(R.drawable.sunweathericonwhite, icon(home, R.id.img));

        select(home, 1);
        // Selecting a county with no forecast opens this message dialog.
        assertEquals("No forecasting data for Menard county, please try again later.", dialogText(ShadowDialog.getLatestDialog(), android.R.id.message));
        select(home, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No forecasting data for Macon county, please try again later.", dialogText(dialog, android.R.id.message));
        // Until the dialog's positive button is pressed, the cards keep the previous county's
        // forecast.
        assertEquals("This Afternoon", text(home, R.id.cardtextsq1_1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle is needed after the click so that the work it posts runs before the cards are read.
        Launcher.idle();
        // After dismissal the cards are reset: title "NA", blank temperature and no icon.
        assertEquals("NA", text(home, R.id.cardtextsq1_1));
        assertEquals("", text(home, R.id.cardtextsq1_temp));
        assertNull(((ImageView) home.findViewById(R.id.iconSq1)).getDrawable());
    }

    @Test
    public void sunriseAndSunsetInTheStationsZone() throws Exception {
        HomeActivity home = Launcher.startHome();
        // Only the shape is checked because the times depend on the current date.
        assertTrue(text(home, R.id.txtSunrise).matches("\\d{1,2}:\\d\\d AM"));
        assertTrue(text(home, R.id.txtSunset).matches("\\d{1,2}:\\d\\d PM"));

        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustingNone = SSLContext.getInstance("TLS");
        // An empty TrustManager array leaves no certificate trusted, so each HTTPS request made
        // during the selection fails its handshake.
        trustingNone.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustingNone.getSocketFactory());
        try {
            select(home, 2);
        } finally {
            // The default factory is static JVM state, so it is restored in finally for later
            // tests.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // A failed sun-times download is expected to blank both fields.
        assertEquals("", text(home, R.id.txtSunrise));
        assertEquals("", text(home, R.id.txtSunset));
    }

    @Test
    public void metricThenUsUnits() {
        HomeActivity home = Launcher.startHome();
        shadowOf(home).clickMenuItem(R.id.action_metric);
        // Worked example: (68.5 − 32) × 5/9 = 20.28, shown as 20.3 °C; 0.5 in × 25.4 = 12.7 mm;
        // 22.4 mph × 0.44704 = 10.01, shown as 10.0 m/s.
        assertEquals("20.3 °C", text(home, R.id.txtTAIR));
        assertEquals("12.7 mm", text(home, R.id.txtPRCP));
        assertEquals("4.5m/s", text(home, R.id.txtWSPD));
        assertEquals("10.0 m/s", text(home, R.id.txtWSMX));
        assertEquals("High : 20°C", text(home, R.id.cardtextsq1_temp));
        assertEquals("High : 25°C", text(home, R.id.cardtextsq3_temp));
        // "NA" stays "NA" in either unit.
        assertEquals("NA", text(home, R.id.cardtextsq4_temp));
        shadowOf(home).clickMenuItem(R.id.action_english);
        // Switching back must give exactly the original US strings.
        assertEquals("68.5 °F", text(home, R.id.txtTAIR));
        assertEquals("22.4 mph", text(home, R.id.txtWSMX));
        assertEquals("High : 68°F", text(home, R.id.cardtextsq1_temp));

        select(home, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        shadowOf(home).clickMenuItem(R.id.action_metric);
        // Once the cards are cleared, metric leaves the temperature blank and does not convert it.
        assertEquals("", text(home, R.id.cardtextsq1_temp));

        // Saves Macon, the county selected at this point; on restart (66.2 − 32) × 5/9 = 19.0 °C.
        shadowOf(home).clickMenuItem(R.id.action_saveCounty);
        home = Launcher.startHome();
        shadowOf(home).clickMenuItem(R.id.action_metric);
        assertEquals("19.0 °C", text(home, R.id.txtTAIR));
        shadowOf(home).clickMenuItem(R.id.action_english);
        assertEquals("66.2 °F", text(home, R.id.txtTAIR));
    }

    @Test
    public void savedCountyIsSelectedAtStartUntilCleared() {
        HomeActivity home = select(Launcher.startHome(), 2);
        // Selecting Logan asks for coarse location; only the request is checked, not whether it is
        // granted.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        shadowOf(home).clickMenuItem(R.id.action_saveCounty);
        assertEquals("Logan saved", ShadowToast.getTextOfLatestToast());

        home = Launcher.startHome();
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("20.1 °F", text(home, R.id.txtDWPT));
        shadowOf(home).clickMenuItem(R.id.action_clearCounty);
        // The clear toast text begins with a space.
        assertEquals(" Clear County", ShadowToast.getTextOfLatestToast());

        home = Launcher.startHome();
        // With the saved county cleared, start goes back to position 0.
        assertEquals(0, ((Spinner) home.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void searchSelectsTheFirstSiteNearTheZip() {
        HomeActivity home = Launcher.startHome();
        search(home, "62656");
        // The shadow's coordinates for 62656 are expected to pick Logan.
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("The Closer site is: Logan", ShadowToast.getTextOfLatestToast());
        assertEquals("20.1 °F", text(home, R.id.txtDWPT));

        search(home, "99999");
        assertEquals("Unable to geocode zipcode", ShadowToast.getTextOfLatestToast());
        // An unknown zip only shows a toast and keeps the current selection.
        assertEquals(2, ((Spinner) home.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void aboutOpensTheDialogAndRefreshRestarts() {
        HomeActivity home = Launcher.startHome();
        shadowOf(home).clickMenuItem(R.id.About_a);
        assertEquals("Weather Network", dialogText(ShadowDialog.getLatestDialog(), android.support.v7.appcompat.R.id.alertTitle));

        shadowOf(home).clickMenuItem(R.id.refresh);
        assertTrue(home.isFinishing());
        Intent restarted = shadowOf(home).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories, not extras.
        assertTrue(restarted.filterEquals(home.getIntent()));
    }

    @Test
    public void iconCodesTestLongerPrefixesFirst() {
        // Without setup no lifecycle method runs, so the icon mapping is tested without views or
        // downloads.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // "scttsra" contains "sct" and "ra_sn" contains "ra", yet they map to thunder and windy
        // mix, so longer codes must be tested before the shorter codes they contain.
        assertEquals("thunderweathericonwhite", home.setIconForecasting("scttsra"));
        assertEquals("thunderweathericonwhite", home.setIconForecasting("nscttsra"));
        assertEquals("windymixweathericonwhite", home.setIconForecasting("ra_sn"));
        assertEquals("rainweathericonwhite", home.setIconForecasting("ra"));
        assertEquals("cloudyweathericonwhite", home.setIconForecasting("sct"));
        // "NA", empty and unknown codes all fall back to the placeholder icon.
        for (String code : new String[] {"NA", "", "unknown"}) {
            assertEquals("placeholderweathericonwhite", home.setIconForecasting(code));
        }
    }

    private static HomeActivity select(HomeActivity home, int position) {
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(position);
        // Idles so that whatever the selection starts can finish, then returns the same activity
        // so calls can chain.
        Launcher.idle();
        return home;
    }

    private static void search(HomeActivity home, String zip) {
        shadowOf(home).clickMenuItem(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Assumes the zip EditText is the first child of the dialog's custom view panel.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(zip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
    }

    private static String text(HomeActivity home, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int icon(HomeActivity home, int id) {
        // Gives the resource id Robolectric recorded for the drawable; a null drawable would fail
        // here, so the cleared icon is checked through getDrawable directly.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
