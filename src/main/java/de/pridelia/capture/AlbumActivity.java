package de.pridelia.capture;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.support.v4.b.y;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.l;
import com.google.firebase.b.h;
import com.google.firebase.database.m;

import de.pridelia.capture.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Map;

public class AlbumActivity extends android.support.v7.app.c {

    private SectionsPagerAdapter sectionsAdapter;
    private ViewPager viewPager;

    /**
     * These lists are static so both pages' fragments and the data listener share one copy.
     * myPhotos only ever holds entries that are also in allPhotos.
     */
    static ArrayList<PhotoAdapter> allPhotos = new ArrayList<>(), myPhotos = new ArrayList<>();
    static MultiTypeAdapter<PhotoAdapter> allPhotosAdapter, myPhotosAdapter;
    static ListView allPhotosList, myPhotosList;

    FirebaseAuth auth;
    h storage;
    FirebaseAuth.a_2 authListener;
    com.google.firebase.a.a_2 analytics;

    public static class AlbumFragment extends p {
        ListView photoList;

        public static AlbumFragment newInstance(int sectionNumber) {
            AlbumFragment fragment = new AlbumFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.g(args);
            return fragment;
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(de.pridelia.capture.R.layout.fragment_album, container, false);
            photoList = (ListView) rootView.findViewById(de.pridelia.capture.R.id.photo_lst);
            // Section numbers start at 1; the first section shows all photos.
            if(h().getInt("section_number") == 1) {
                // The fragment's list is kept in a static field so the activity can reach the list
                // views of both pages.
                allPhotosList = photoList;
                photoList.setAdapter(allPhotosAdapter);
            } else {
                myPhotosList = photoList;
                photoList.setAdapter(myPhotosAdapter);
            }
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends y {

        public SectionsPagerAdapter(u fm) {
            super(fm);
        }

        @Override
        public p a(int position) {
            // Page positions start at 0 and section numbers at 1, so position 0 becomes section 1,
            // the all-photos page.
            return AlbumFragment.newInstance(position + 1);
        }

        @Override
        public int b() {
            // Exactly two pages. onCreate sets icons on tabs 0 and 1, so lowering this count
            // breaks that code.
            return 2;
        }

        @Override
        public CharSequence c(int position) {
            return null;
        }
    }

    void loadImages() {
        com.google.firebase.database.f dbase = com.google.firebase.database.f.a();
        // With no signed-in user the uid stays null and myPhotos is left empty.
        final String uid = auth.b() == null ? null : auth.b().d();
        dbase.a("images").a(new m() {
            @Override
            public void a(com.google.firebase.database.a_2 ds) {
                Map<String, Object> map = (Map<String, Object>) ds.a();
                // Every callback rebuilds both lists from the whole map, so the old entries must
                // go first or they would be duplicated.
                allPhotos.clear();
                myPhotos.clear();
                // An empty "images" node yields no map.
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        PhotoAdapter adapter = new PhotoAdapter(entry.getKey(), (Map<String, Object>) entry.getValue(), uid,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click on any photo reloads the full list.
                                loadImages();
                            }
                        });
                        // Inserting at the front reverses the map's iteration order. Keys visited
                        // A, B, C are shown as C, B, A.
                        allPhotos.add(0, adapter);
                        // Entries owned by someone else go only into allPhotos.
                        if(uid != null && adapter.owner.equals(uid))
                            myPhotos.add(0,adapter);
                    }
                }
                // Both adapters are created in onCreate. These checks cover a callback that
                // arrives while one is still unset.
                if(allPhotosAdapter != null) allPhotosAdapter.notifyDataSetChanged();
                if(myPhotosAdapter != null) myPhotosAdapter.notifyDataSetChanged();
            }
            @Override
            public void a(com.google.firebase.database.b databaseError) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        analytics = com.google.firebase.a.a_2.a(this);
        f().a(true);
        sectionsAdapter = new SectionsPagerAdapter(e());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ImageView alltabimg = new ImageView(this);
        alltabimg.setImageResource(R.drawable.ic_home_24dp);
        ImageView ourtabimg = new ImageView(this);
        ourtabimg.setImageResource(R.drawable.ic_person_24dp);
        // Tabs 0 and 1 exist only after setupWithViewPager has read the two-page adapter.
        tabLayout.a(0).a(alltabimg);
        tabLayout.a(1).a(ourtabimg);
            // Fragments read these static adapters when they build their views. A new activity
            // replaces the adapters but keeps the shared lists.
            allPhotosAdapter = new MultiTypeAdapter<>(this, allPhotos, false);
            myPhotosAdapter = new MultiTypeAdapter<>(this, myPhotos, false);

        auth = FirebaseAuth.a();
        storage = com.google.firebase.b.c.a().c();
        authListener = new FirebaseAuth.a_2() {
            @Override
            public void a(FirebaseAuth firebaseAuth) {
                l user = firebaseAuth.b();
                // Images are loaded only while a user is signed in. After sign-out the lists keep
                // their last contents.
                if (user != null) {
                    user.d();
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
            Bundle params = new Bundle();
            params.putString("item_name", "logout");
            params.putString("content_type", "button");
            params.putString("access_id", MainActivity.accessId);
            analytics.a("select_content", params);
            FirebaseAuth.a().d();
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so it is active only while the
        // activity is started.
        auth.a(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            auth.b(authListener);
        }
    }
}
