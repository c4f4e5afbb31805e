/*
 * Checks the city guide screens through Robolectric: the home screen NodoAct reached from
 * SplashAct, guide pages ContenidoAct opened through DisplayTextActivity, the map screen, and the
 * home adapter. Several tests write preferences and then start the same home intent again, so each
 * started home reflects the flags set just before it.
 */
package com.prilano.systems;

import static com.prilano.systems.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilano.systems.WorlContainer.DatabaseImageModel;
import com.prilano.systems.WorlContainer.Main_Container_Model;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.GMaps.GoogleMapsAct;
import com.prilano.systems.views.Home.DisplayTextActivity;
import com.prilano.systems.views.Home.adapter.Main_Adapter;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.ThirdAct.ContenidoAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private Context context;

    @Before
    public void setUp() {
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // Committed synchronously, so the splash started by a test already sees the user id.
        context.getSharedPreferences("personaldata", 0).edit().putString("user_id", "a@b.example").commit();
    }

    private Intent splashWithLanguage(String language) {
        // The preferred language is committed before the splash, so the screens opened next use
        // it; the splash must lead to NodoAct.
        context.getSharedPreferences(context.getString(R.string.config_repository_name), 0).edit()
                .putString("config_preferred_language", language).commit();
        Intent next = AppTestSupport.launchThroughSplash();
        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens a guide page as a home item tap does, through DisplayTextActivity. */
    private ContenidoAct openPage(NodoAct home, String name) {
        // The name must be shown on screen, since findText returns null otherwise. From the
        // matched text, the loop climbs parents until it reaches a view holding a large or small
        // item image.
        View item = findText(home.getWindow().getDecorView(), name);
        while (item.findViewById(R.id.IvLargeImage) == null && item.findViewById(R.id.IvSmallImage) == null) {
            item = (View) item.getParent();
        }
        // The large image is clicked when the row has one, otherwise the small one.
        View image = item.findViewById(R.id.IvLargeImage);
        (image != null ? image : item.findViewById(R.id.IvSmallImage)).performClick();
        Intent display = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayTextActivity.class.getName(), display.getComponent().getClassName());
        DisplayTextActivity router = AppTestSupport.start(display);
        // DisplayTextActivity finishes right after starting the page, so the page comes from the
        // intent it started.
        assertTrue(router.isFinishing());
        return AppTestSupport.start(shadowOf(router).getNextStartedActivity());
    }

    private static String html(Activity page) {
        // The page's HTML is whatever was last passed to loadDataWithBaseURL on its webView.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void homeShowsOneRowPerSectionWithItsPlacesCappedByTheFlags() {
        Intent next = splashWithLanguage("en");
        NodoAct home = AppTestSupport.start(next);
        View root = home.getWindow().getDecorView();
        assertEquals("Lisbon", ((android.widget.TextView) home.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // three sections and the tours row
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rvHome)).getAdapter().getItemCount());
        assertNotNull(findText(root, "Sights"));
        assertNotNull(findText(root, "Belém Tower"));
        assertNotNull(findText(root, "Neighbourhoods"));

        // Each cap is set to 1 and the tours row is turned off, so the rebuilt home shows 1 row
        // instead of 4 with only its first place: Belém Tower stays and Jerónimos Monastery goes.
        Utils.setSharedPreferencesIntValue(context, "max_node_father", 1);
        Utils.setSharedPreferencesIntValue(context, "max_node_child", 1);
        Utils.setSharedPreferences(context, "is_displaying_home_tours", false);
        home = AppTestSupport.start(next);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rvHome)).getAdapter().getItemCount());
        assertNotNull(findText(home.getWindow().getDecorView(), "Belém Tower"));
        assertNull(findText(home.getWindow().getDecorView(), "Jerónimos Monastery"));
    }

    @Test
    public void itemTapOpensItsPageInThePreferredLanguageOrTheFallback() {
        // With Spanish preferred, the page shows the Spanish title without the fallback notice,
        // and its tour link carries lang=es.
        NodoAct home = AppTestSupport.start(splashWithLanguage("es"));
        ContenidoAct page = openPage(home, "Torre de Belém");
        assertTrue(html(page).contains("<h1>Torre de Belém</h1>"));
        assertNull(findText(page.getWindow().getDecorView(), context.getString(R.string.usingFallbackLanguage)));
        page.findViewById(R.id.activity_content_view_tour_image).performClick();
        assertEquals("https://www.tours.example/lisbon/belem-tower?lang=es", shadowOf(page).getNextStartedActivity().getDataString());
        // offline the stay link asks first
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the stay link starts nothing until the dialog's positive button
        // is pressed. The idle lets the link start after that.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.findViewById(R.id.activity_content_view_stay_image).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(50);
        assertEquals("https://stays.example/lisbon/belem-tower?lang=es", shadowOf(page).getNextStartedActivity().getDataString());

        // "Bairro Alto" has no Spanish page: the English one is shown with the notice
        page = openPage(home, "Bairro Alto");
        AppTestSupport.idle(100);
        assertTrue(html(page).contains("Bairro Alto"));
        assertNotNull(findText(page.getWindow().getDecorView(), context.getString(R.string.usingFallbackLanguage)));
    }

    @Test
    public void aPlaceWithoutLinksAndAnEmptyDefaultTourLinkKeepsTheEnglishDefault() throws Exception {
        splashWithLanguage("es");
        // Empties the Spanish default tour link before the sights section page is opened directly.
        // That page has no links of its own, so both links must come from the English defaults,
        // with lang=en.
        Constants.defaultLink.getJSONObject("es").put("viator", "");
        ContenidoAct page = AppTestSupport.start(new Intent(context, ContenidoAct.class).putExtra("rutaNodoAMostrar", "lisbon/sights/"));
        page.findViewById(R.id.activity_content_view_tour_image).performClick();
        assertEquals("https://www.tours.example/lisbon?lang=en", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.activity_content_view_stay_image).performClick();
        // the tour fallback went to the English entry, so the stay link is read there too
        assertEquals("https://stays.example/lisbon?lang=en", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void withLocalContentOnAnImageMissingFromTheAssetsIsDownloaded() {
        // With content loaded from local assets, a large image absent from them must still arrive
        // by download; waitFor returns null after 15 s if it never does.
        Utils.setSharedPreferences(context, Constants.KEY_IS_CONTENT_LOAD_FROM_LOCAL, true);
        NodoAct home = AppTestSupport.start(splashWithLanguage("en"));
        ImageView image = home.findViewById(R.id.IvLargeImage);
        assertNotNull(AppTestSupport.waitFor(image::getDrawable));
    }

    @Test
    public void aRecycledHomeRowKeepsNothingOfTheRowItShowedBefore() {
        NodoAct home = AppTestSupport.start(splashWithLanguage("en"));
        // One shared place list for the filled sections; "Empty" has no places, and the second
        // tours model never gets a datum.
        List<DatabaseImageModel> items = List.of(new DatabaseImageModel("Alfama", "lisbon/neighbourhoods/alfama/", "alfama.png", "Alfama"));
        Main_Container_Model tours = new Main_Container_Model(), loadingTours = new Main_Container_Model();
        tours.setTours(true);
        tours.setDatum(new ArrayList<>());
        loadingTours.setTours(true);
        Main_Adapter adapter = new Main_Adapter(home, List.of(new Main_Container_Model("Food", "lisbon", false, true, items),
                new Main_Container_Model("Sights", "lisbon", false, false, items),
                new Main_Container_Model("Empty", "lisbon", false, false, new ArrayList<>()), tours, loadingTours));
        RecyclerView parent = home.findViewById(R.id.rvHome);
        // One holder is created and then rebound to rows 0, 1 and 2, as recycling does. height
        // keeps the pager height from right after creation.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        ViewPager pager = row.itemView.findViewById(R.id.viewpager);
        int height = pager.getLayoutParams().height;
        adapter.bindViewHolder(row, 0);
        // Binding row 0 changes the pager height, and binding row 1 afterwards must bring back the
        // created height; an empty section must clear the pager adapter.
        assertNotEquals("section B sizes its pager", height, pager.getLayoutParams().height);
        adapter.bindViewHolder(row, 1);
        assertEquals(height, pager.getLayoutParams().height);
        adapter.bindViewHolder(row, 2);
        assertNull(pager.getAdapter());

        // A tours row with an empty list still gets a pager adapter, while rebinding the same
        // holder to the tours row without data must remove it.
        RecyclerView.ViewHolder toursRow = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        ViewPager toursPager = toursRow.itemView.findViewById(R.id.viewpager);
        adapter.bindViewHolder(toursRow, 3);
        assertNotNull(toursPager.getAdapter());
        adapter.bindViewHolder(toursRow, 4);
        assertNull(toursPager.getAdapter());
    }

    @Test
    public void mapShowsEveryPoiAndAPlaceTapOpensItsPage() {
        NodoAct home = AppTestSupport.start(splashWithLanguage("en"));
        home.findViewById(R.id.ivMap).performClick();
        Intent mapIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleMapsAct.class.getName(), mapIntent.getComponent().getClassName());
        GoogleMapsAct map = AppTestSupport.start(mapIntent);
        View root = map.getWindow().getDecorView();
        // The map is checked through texts on screen: the camera bounds cover the places with a
        // location, and a place without one shows no marker.
        assertNotNull(findText(root, "Camera: 38.69,-9.23 .. 38.8,-9.09"));
        assertNotNull(findText(root, "Miradouro de Santa Luzia"));
        assertNull("a place without a location has no marker", findText(root, "Fado dinner"));

        // Tapping Belém Tower opens its page with the node path and comingFromMapActivity set;
        // there the map button only finishes the page.
        findText(root, "Belém Tower").performClick();
        Intent pageIntent = shadowOf(map).getNextStartedActivity();
        assertEquals("lisbon/sights/belem-tower/", pageIntent.getStringExtra("rutaNodoAMostrar"));
        assertTrue(pageIntent.getBooleanExtra("comingFromMapActivity", false));
        ContenidoAct page = AppTestSupport.start(pageIntent);
        page.findViewById(R.id.fabShowOnMap).performClick();
        assertTrue("from the map, the map button just returns", page.isFinishing());

        // Opened without that flag, the same button starts the map centred on the place at zoom
        // 16.
        page = AppTestSupport.start(new Intent(context, ContenidoAct.class).putExtra("rutaNodoAMostrar", "lisbon/sights/belem-tower/"));
        page.findViewById(R.id.fabShowOnMap).performClick();
        map = AppTestSupport.start(shadowOf(page).getNextStartedActivity());
        assertNotNull(findText(map.getWindow().getDecorView(), "Camera: 38.6916,-9.216 zoom 16"));
    }

    @Test
    public void remoteFlagsSwitchTheHomeExtrasOnAndOff() {
        Intent next = splashWithLanguage("en");
        NodoAct home = AppTestSupport.start(next);
        // Waits until the tour title is shown before the extras are checked.
        AppTestSupport.waitFor(() -> findText(home.getWindow().getDecorView(), "Portuguese Food and Wine Tasting"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linDidYouKnow).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linBestExperience).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivHotels).getVisibility());
        home.findViewById(R.id.ivHotels).performClick();
        Intent hotels = shadowOf(home).getNextStartedActivity();
        assertTrue(hotels.getBooleanExtra("isHotel", false));
        // Only the start of the hotels link, with city and language, is compared; the rest of the
        // address is not.
        assertTrue(hotels.getStringExtra("url").startsWith("https://hotels.example/deals?city=lisbon&lang=en&check_in="));

        // With is_new_home_screen_load set, the tours move to vpNewTours, so the home list drops
        // from 4 rows to 3.
        Utils.setSharedPreferences(context, "is_new_home_screen_load", true);
        NodoAct newHome = AppTestSupport.start(next);
        AppTestSupport.waitFor(() -> newHome.findViewById(R.id.vpNewTours).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("the tours go to their own strip", 3, ((RecyclerView) newHome.findViewById(R.id.rvHome)).getAdapter().getItemCount());

        // Turning off the tours, did-you-know, best-experience HTML and hotel link must hide all
        // four extras, and no dialog may show.
        Utils.setSharedPreferences(context, "is_displaying_home_tours", false);
        Utils.setSharedPreferences(context, "isdisplayingdidyouknow", false);
        Utils.setSharedPreferencesStringValue(context, "bestExpHTMLAndroid", "");
        Utils.setSharedPreferences(context, Constants.SwitchHotelLinkAndroid, false);
        NodoAct plain = AppTestSupport.start(next);
        AppTestSupport.idle(500);
        assertEquals(View.GONE, plain.findViewById(R.id.vpNewTours).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linDidYouKnow).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linBestExperience).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.ivHotels).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The isShowRatingPopup extra alone brings up a showing dialog on the same home intent.
        AppTestSupport.start(new Intent(next).putExtra("isShowRatingPopup", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
