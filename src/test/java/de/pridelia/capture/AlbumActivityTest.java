/*
 * Tests AlbumActivity under Robolectric against the Firebase stubs, which read their data from
 * system properties. Each test points firebase.database at a temporary JSON file, signs in alice
 * through firebase.auth.uid, and may write photo data before starting the activity. The database
 * stub posts its answers to the main looper, so the tests idle the looper before they look at the
 * lists. Assertions read the activity's static lists and adapters directly. The lifecycle test
 * keeps the activity controller so it can stop and restart the activity.
 */
package de.pridelia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {
    /**
     * org.json's tokener accepts single-quoted strings, so this parses as JSON. Three images: a
     * and c belong to alice, b to bob.
     */
    private static final String PHOTOS = "{'images': {"
            + "'a': {'owner': 'alice', 'url': 'stubs/photo-red.png'},"
            + "'b': {'owner': 'bob', 'url': 'stubs/photo-green.png'},"
            + "'c': {'owner': 'alice', 'url': 'stubs/photo-blue.png'}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File database;
    /**
     * Kept so that a test can drive the lifecycle further, as the sign-in listener test does with
     * stop and start.
     */
    private ActivityController<AlbumActivity> controller;

    @Before
    public void setUp() throws Exception {
        // These collections are static, so photos loaded in an earlier test would still be there
        // without this.
        AlbumActivity.allPhotos.clear();
        AlbumActivity.myPhotos.clear();
        // The new file is empty, and the stub reads empty text as an empty database until write
        // replaces it.
        database = tmp.newFile("database.json");
        // The stub reads this property each time a reference is made, so it must be set before the
        // activity starts.
        System.setProperty("firebase.database", database.getPath());
        System.setProperty("firebase.auth.uid", "alice");
    }

    @After
    public void tearDown() {
        // Clears the properties so that later test classes do not inherit this test's database or
        // signed-in user.
        System.clearProperty("firebase.database");
        System.clearProperty("firebase.auth.uid");
    }

    private void write(String json) throws Exception {
        Files.write(database.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private AlbumActivity start() {
        controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        // setup runs the activity up to resumed, but the stub's database answers are only posted
        // to the main looper, so they must be run before the lists are read.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> keys(ListView list) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            keys.add(((PhotoAdapter) list.getItemAtPosition(i)).key);
        }
        return keys;
    }

    private static int color(ImageView image) {
        // Samples one pixel of the drawn image; the drawable must be a BitmapDrawable or the cast
        // throws.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12);
    }

    @Test
    public void startShowsUpArrowTwoIconTabsAndAListOnEachPage() throws Exception {
        AlbumActivity activity = start();
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(Color.rgb(21, 101, 192), color((ImageView) tabs.getTabAt(0).getCustomView()));
        assertEquals(Color.rgb(230, 81, 0), color((ImageView) tabs.getTabAt(1).getCustomView()));
        assertEquals(AlbumActivity.allPhotosAdapter, AlbumActivity.allPhotosList.getAdapter());
        assertEquals(AlbumActivity.myPhotosAdapter, AlbumActivity.myPhotosList.getAdapter());
    }

    @Test
    public void allPhotosListsEveryPhotoLastKeyFirstWithItsImage() throws Exception {
        write(PHOTOS);
        start();
        ListView list = AlbumActivity.allPhotosList;
        // The stub delivers the children in key order a, b, c, and the list shows them last key
        // first: c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), keys(list));
        // Row 0 holds key c, whose url is photo-blue.png, and row 1 holds b, photo-green.png.
        assertEquals(Color.rgb(25, 118, 210), color((ImageView) list.getChildAt(0)));
        assertEquals(Color.rgb(56, 142, 60), color((ImageView) list.getChildAt(1)));
    }

    @Test
    public void myPhotosListsOnlyTheSignedInUsersPhotos() throws Exception {
        write(PHOTOS);
        start();
        // Of the three photos only a and c have owner alice, and they keep the last-key-first
        // order.
        assertEquals(Arrays.asList("c", "a"), keys(AlbumActivity.myPhotosList));
    }

    @Test
    public void nobodySignedInLoadsNothing() throws Exception {
        write(PHOTOS);
        // With no uid, the auth stub's getCurrentUser returns null, so nothing is loaded even
        // though the file has images.
        System.clearProperty("firebase.auth.uid");
        start();
        assertEquals(0, AlbumActivity.allPhotosList.getCount());
        assertEquals(0, AlbumActivity.myPhotosList.getCount());
    }

    @Test
    public void noImagesNodeLeavesBothListsEmpty() throws Exception {
        // The stub walks the path and finds no images child, so the snapshot value is null.
        write("{'users': {'alice': true}}");
        start();
        assertEquals(0, AlbumActivity.allPhotosList.getCount());
        assertEquals(0, AlbumActivity.myPhotosList.getCount());
    }

    @Test
    public void clickOnAPhotoReloadsWithoutDuplicates() throws Exception {
        write(PHOTOS);
        start();
        // Photos a and c disappear and d, owned by alice, is added. The expected lists d, b and d
        // show that the old rows are replaced and not appended to.
        write("{'images': {'b': {'owner': 'bob', 'url': 'stubs/photo-green.png'},"
                + "'d': {'owner': 'alice', 'url': 'stubs/photo-yellow.png'}}}");
        // Row 1 of alice's list, c then a, is photo a. A click on any photo makes the activity
        // read the file again.
        AlbumActivity.myPhotosList.getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("d", "b"), keys(AlbumActivity.allPhotosList));
        assertEquals(Arrays.asList("d"), keys(AlbumActivity.myPhotosList));
    }

    @Test
    public void unreadableDatabaseLeavesTheListsAsTheyWere() throws Exception {
        write(PHOTOS);
        start();
        // Truncated JSON makes the stub call onCancelled instead of onDataChange.
        write("{'images': ");
        AlbumActivity.allPhotosList.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("c", "b", "a"), keys(AlbumActivity.allPhotosList));
        assertEquals(Arrays.asList("c", "a"), keys(AlbumActivity.myPhotosList));
    }

    @Test
    public void logoutLogsTheEventSignsOutAndCloses() {
        AlbumActivity activity = start();
        // Clears earlier log entries so that entry 0 for the tag is the logout event.
        ShadowLog.clear();
        shadowOf(activity).clickMenuItem(R.id.logout_key);
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("select_content "));
        assertTrue(event, event.contains("item_name=logout"));
        assertTrue(event, event.contains("content_type=button"));
        assertTrue(event, event.contains("access_id=null"));
        // The auth stub's signOut clears firebase.auth.uid, so getCurrentUser now returns null.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowCloses() {
        AlbumActivity activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInListenerIsRegisteredOnlyWhileStarted() throws Exception {
        AlbumActivity activity = start();
        // Reads the stub's private listener list by reflection; it is the live list, so later
        // checks see additions and removals.
        Field field = FirebaseAuth.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(FirebaseAuth.getInstance());
        assertTrue(listeners.contains(activity.authListener));
        // pause has to come before stop in the controller's lifecycle; stopping removes the
        // listener.
        controller.pause().stop();
        assertFalse(listeners.contains(activity.authListener));
        // Written while stopped, so these photos can only arrive through the reload that starts on
        // restart.
        write(PHOTOS);
        // The stub's addAuthStateListener calls the listener at once, and the asserted lists show
        // that this call reloads the photos.
        controller.start();
        idle();
        assertTrue(listeners.contains(activity.authListener));
        assertEquals(Arrays.asList("c", "b", "a"), keys(AlbumActivity.allPhotosList));
    }
}
