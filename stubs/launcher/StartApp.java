// The start: runs the service stand-in on this machine, signs in as the data file's member, then
// launches HomePage (the manifest's launcher) under Robolectric and prints what the screen shows.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.allmodulelib.BeansLib.GridItemGeSe;
import com.brarotra.R;
import com.brarotra.dashboard.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubservice.StandInService;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInService.start();
        StandInService.signIn();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        TextView ticker = home.findViewById(R.id.home_foter);
        for (int i = 0; i < 100 && ticker.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Title:    " + home.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + home.getSupportActionBar().getSubtitle());
        System.out.println("Ticker:   " + ticker.getText());
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GridItemGeSe tile = (GridItemGeSe) grid.getAdapter().getItem(i);
            System.out.println("Tile:     " + tile.getId() + " " + tile.getName());
        }
    }
}
