package org.brivavio.brivavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithTheSevenMenuItems() {
        HomeActivity home = Launcher.startHome();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals(7, menu.size());
        for (int id : new int[] {R.id.action_search, R.id.refresh, R.id.action_saveCounty,
                R.id.action_clearCounty, R.id.About_a, R.id.action_metric, R.id.action_english}) {
            assertNotNull(menu.findItem(id));
        }
    }

    @Test
    public void iconCodesTestLongerPrefixesFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        assertEquals("thunderweathericonwhite", home.setIconForecasting("scttsra"));
        assertEquals("thunderweathericonwhite", home.setIconForecasting("nscttsra"));
        assertEquals("windymixweathericonwhite", home.setIconForecasting("ra_sn"));
        assertEquals("rainweathericonwhite", home.setIconForecasting("ra"));
        assertEquals("cloudyweathericonwhite", home.setIconForecasting("sct"));
        for (String code : new String[] {"NA", "", "unknown"}) {
            assertEquals("placeholderweathericonwhite", home.setIconForecasting(code));
        }
    }

    @Test
    public void countyWithNaReadingsShowsNaAndABlankTime() {
        HomeActivity home = Launcher.startHome();
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
        Launcher.idle();
        assertEquals(" ", text(home, R.id.txtdate));
        assertEquals("NA", text(home, R.id.txtTAIR));
        assertEquals("NA", text(home, R.id.txtWDIR));
        assertEquals("0.1 inches", text(home, R.id.txtPRCP));
        assertEquals("50.2 °F", text(home, R.id.txtDWPT));
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
