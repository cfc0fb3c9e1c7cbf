// Stand-in for a phone: starts the manifest's launcher activity under Robolectric as a launcher
// would, lets the main looper run, prints what the screen holds and writes target/screen.png.
// Not part of the test run; the README's start command runs it with -Dtest=Device.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.pridelia.capture.PhotoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Prints the screen by walking the decor view depth first, with a one-element array carrying the
 * page number across the recursion; a TabLayout or ListView is reported but its children are not
 * visited, and every list row must be a PhotoAdapter or the cast throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), new int[1]);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private static void print(View view, int[] pages) {
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            System.out.println("tabs: " + tabs.getTabCount() + ", selected " + tabs.getSelectedTabPosition());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println("page " + ++pages[0] + ", list " + view.getResources().getResourceEntryName(view.getId())
                    + ": " + list.getCount() + " rows");
            for (int i = 0; i < list.getCount(); i++) {
                PhotoAdapter photo = (PhotoAdapter) list.getItemAtPosition(i);
                System.out.println("  " + photo.key + " by " + photo.owner);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }
}
