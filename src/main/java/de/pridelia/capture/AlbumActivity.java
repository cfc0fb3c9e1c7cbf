/*
 * Shows a two-tab album of photo records read from the Firebase Realtime Database "images" node.
 * One tab lists every record and the other only the records whose owner equals the signed-in
 * user's uid. The photo lists, their adapters and their list views are static, so the pager's
 * fragments and the database callback share them. onCreate builds the adapters and an auth
 * listener, and onStart registers that listener. While a user is signed in, loadImages attaches a
 * database listener that rebuilds both lists and notifies the adapters on each change.
 */
package de.pridelia.capture;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.pridelia.capture.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Map;

public class AlbumActivity extends AppCompatActivity {

    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;

    /**
     * loadImages clears and refills these lists in place, so the adapters built on them in
     * onCreate keep showing current contents.
     */
    static ArrayList<PhotoAdapter> allPhotos = new ArrayList<>(), myPhotos = new ArrayList<>();
    static MultiTypeAdapter<PhotoAdapter> allPhotosAdapter, myPhotosAdapter;
    /**
     * Assigned by AlbumFragment.onCreateView according to its section number.
     */
    static ListView allPhotosList, myPhotosList;

    FirebaseAuth auth;
    StorageReference storage;
    FirebaseAuth.AuthStateListener authListener;
    FirebaseAnalytics analytics;

    /**
     * One pager page; its section number picks which static adapter its list shows, so that
     * adapter must exist before the view is inflated or the list gets a null adapter.
     */
    public static class AlbumFragment extends Fragment {
        ListView photoList;

        /**
         * The 1-based section number goes into the fragment arguments, which the framework keeps
         * when it recreates the fragment.
         */
        public static AlbumFragment newInstance(int sectionNumber) {
            AlbumFragment fragment = new AlbumFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_album, container, false);
            photoList = (ListView) rootView.findViewById(R.id.photo_lst);
            // Section numbers start at 1; the first section shows all photos.
            if(getArguments().getInt("section_number") == 1) {
                allPhotosList = photoList;
                photoList.setAdapter(allPhotosAdapter);
            } else {
                myPhotosList = photoList;
                photoList.setAdapter(myPhotosAdapter);
            }
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 become sections 1 (all photos) and 2 (own photos).
            return AlbumFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tab icons set in onCreate.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No text titles; the tabs show the custom icon views set in onCreate.
            return null;
        }
    }

    /**
     * The uid is captured once per call and is null when nobody is signed in, in which case
     * myPhotos stays empty.
     */
    void loadImages() {
        FirebaseDatabase dbase = FirebaseDatabase.getInstance();
        final String uid = auth.getCurrentUser() == null ? null : auth.getCurrentUser().getUid();
        dbase.getReference("images").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Each child of "images" is expected to be a map of fields keyed by record id; a
                // child that is not a map fails the cast at the next step.
                Map<String, Object> map = (Map<String, Object>) ds.getValue();
                allPhotos.clear();
                myPhotos.clear();
                // An empty "images" node yields no map.
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        // Each PhotoAdapter gets a click listener that calls loadImages again.
                        PhotoAdapter adapter = new PhotoAdapter(entry.getKey(), (Map<String, Object>) entry.getValue(), uid,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadImages();
                            }
                        });
                        // Inserting at index 0 reverses iteration order: entries visited as a, b,
                        // c end up listed c, b, a.
                        allPhotos.add(0, adapter);
                        if(uid != null && adapter.owner.equals(uid))
                            myPhotos.add(0,adapter);
                    }
                }
                // Both lists were replaced, so both lists of views are refreshed.
                if(allPhotosAdapter != null) allPhotosAdapter.notifyDataSetChanged();
                if(myPhotosAdapter != null) myPhotosAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure only a long toast with the error message appears; the lists keep
                // their previous contents.
                Toast.makeText(AlbumActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        analytics = FirebaseAnalytics.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ImageView alltabimg = new ImageView(this);
        alltabimg.setImageResource(R.drawable.ic_home_24dp);
        ImageView ourtabimg = new ImageView(this);
        ourtabimg.setImageResource(R.drawable.ic_person_24dp);
        // Tabs 0 and 1 exist because setupWithViewPager creates one tab per page and getCount
        // returns 2.
        tabLayout.getTabAt(0).setCustomView(alltabimg);
        tabLayout.getTabAt(1).setCustomView(ourtabimg);
        allPhotosAdapter = new MultiTypeAdapter<>(this, allPhotos, false);
        myPhotosAdapter = new MultiTypeAdapter<>(this, myPhotos, false);

        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance().getReference();
        // Images load only for a signed-in user; a signed-out state changes nothing, so the lists
        // keep old contents.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    loadImages();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        } else if(id == R.id.logout_key) {
            // The analytics event is logged before signOut.
            Bundle params = new Bundle();
            params.putString("item_name", "logout");
            params.putString("content_type", "button");
            params.putString("access_id", MainActivity.accessId);
            analytics.logEvent("select_content", params);
            FirebaseAuth.getInstance().signOut();
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase calls an auth listener once when it is added, so a user who is already signed
        // in triggers loadImages here.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener in onStop limits auth callbacks to the time the activity is
        // visible.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
