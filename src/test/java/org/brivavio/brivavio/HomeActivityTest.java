package org.brivavio.brivavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
