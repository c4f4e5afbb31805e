/*
 * Robolectric tests for the global search screen, opened from the main screen's search tab after
 * setUp stores a logged-in user and English as the preferred language. The type helper enters text
 * and fires the search action; tileOf scrolls the results to a section by title and returns that
 * section's first tile. Tests check how many sections are shown, the tiles' text, and the intents
 * that clicks on map tiles start.
 */
package com.prilano.systems;

import static com.prilano.systems.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.prilano.systems.views.GlobalSearch.GlobalSearchActivity;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private GlobalSearchActivity search;
    private RecyclerView results;

    @Before
    public void setUp() {
        AppTestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        // Storing a user id makes the splash launch open NodoAct rather than the login screen.
        context.getSharedPreferences("personaldata", 0).edit().putString("user_id", "a@b.example").commit();
        // The preferred language is written to the config repository preferences before launch.
        context.getSharedPreferences(context.getString(R.string.config_repository_name), 0).edit()
                .putString("config_preferred_language", "en").commit();
        NodoAct home = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        home.findViewById(R.id.tabSearch).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GlobalSearchActivity.class.getName(), intent.getComponent().getClassName());
        search = AppTestSupport.start(intent);
        results = search.findViewById(R.id.rvSearch);
    }

    private void type(String text) {
        EditText field = search.findViewById(R.id.etSearch);
        field.setText(text);
        // The search runs on the IME search action, not on text changes alone; 300 ms is idled
        // afterwards for the results.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idle(300);
    }

    /** Scrolls the results to the section whose title is given and returns its first tile. */
    private View tileOf(String sectionTitle) {
        // Positions are scrolled to one by one because the RecyclerView only lays out rows near
        // the visible area.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.scrollToPosition(i);
            AppTestSupport.idle(100);
            View header = findText(results, sectionTitle);
            if (header != null) {
                View row = header;
                // Parents are climbed until the view is a direct child of the results, which is
                // the whole section row.
                while (row.getParent() != results) {
                    row = (View) row.getParent();
                }
                return ((RecyclerView) row.findViewById(R.id.rvList)).getChildAt(0);
            }
        }
        // Null when no section header with this title turns up at any position.
        return null;
    }

    @Test
    public void searchFindsAGuidePlaceAPlainMapAPlaceOnTheMapAndTours() {
        type("alfama");
        // waitFor gets null until four sections are listed.
        AppTestSupport.waitFor(() -> results.getAdapter().getItemCount() == 4 ? true : null);
        assertEquals(4, results.getAdapter().getItemCount());
        assertNotNull(findText(tileOf(search.getString(R.string.search_guide_places)), "Alfama"));
        assertNotNull(findText(tileOf(search.getString(R.string.search_tours)), "Alfama and Mouraria Walking Tour"));

        // Tapping a place-on-map image opens the map screen, whose text shows the camera position
        // and zoom.
        tileOf(search.getString(R.string.search_places_on_map)).findViewById(R.id.attraction_img).performClick();
        Intent map = shadowOf(search).getNextStartedActivity();
        assertEquals(GoogleMapsAct.class.getName(), map.getComponent().getClassName());
        GoogleMapsAct mapScreen = AppTestSupport.start(map);
        assertNotNull(findText(mapScreen.getWindow().getDecorView(), "Camera: 38.7118,-9.13 zoom 16"));

        View plainMap = tileOf(search.getString(R.string.search_maps));
        assertNotNull(findText(plainMap, "Tram 28 through Alfama"));
        plainMap.performClick();
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the position as the string "0" and the image list as a serializable
        // extra.
        assertEquals("0", viewer.getStringExtra("pos"));
        assertEquals("file:///android_asset/maps/lisbon/tram.jpg", ((ArrayList<?>) viewer.getSerializableExtra("images")).get(0));
    }

    @Test
    public void emptyOrUnmatchedTextShowsNoSection() {
        type("alfama");
        AppTestSupport.waitFor(() -> results.getAdapter().getItemCount() == 4 ? true : null);
        // Clearing the text removes every section.
        type("");
        assertEquals(0, results.getAdapter().getItemCount());
        type("zzqx");
        // The extra 1500 ms lets any late answer arrive before the count is checked.
        AppTestSupport.idle(1500);
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(search.findViewById(R.id.etSearch).isShown());
    }
}
