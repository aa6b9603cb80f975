/*
 * Follows a logged-in user from a lot's detail screen to the map and on to navigation, with the
 * device position set beforehand by ParkingTest's static helper. The map is expected to hold a
 * single marker for the lot. Tapping the marker opens an info window tagged "info_window", whose
 * navigate row starts navigation. The test ends once the navigation text has been spoken by the
 * last TextToSpeech instance.
 */
package com.lorlaren.granity.app;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.lorlaren.granity.app.activity.MapNavigationActivity;
import com.lorlaren.granity.app.activity.MyMapActivity;
import com.lorlaren.granity.app.activity.ParkDetialActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Map guidance from a lot's detail to spoken navigation. */
public class MapTest extends UiTestBase {

    @Test
    public void lotDetailGuidesToLotWithSpokenNavigation() throws Exception {
        loginNewUser();
        ParkingTest.fix(app, 31.2235, 121.4456); // at 静安寺, about 2.7 km from 人民广场
        // Lat and Long are passed in the intent as strings.
        ParkDetialActivity detail = start(ParkDetialActivity.class, new Intent(app, ParkDetialActivity.class)
                .putExtra("ParkingNo", "P001").putExtra("Lat", "31.2235").putExtra("Long", "121.4456"));
        waitUntil(() -> text(detail, R.id.parkname).equals("人民广场停车场"));
        click(detail, R.id.text_navigation);
        MyMapActivity map = next(detail, MyMapActivity.class);
        MapView mapView = (MapView) map.findViewById(R.id.id_act_my_map_map_view);
        // The marker is added after the map loads, so the test waits for the map view's first
        // child.
        waitUntil(() -> mapView.getChildCount() > 0);
        View marker = mapView.getChildAt(0);
        assertEquals("人民广场停车场", ((TextView) marker).getText().toString());
        assertEquals(1, mapView.getChildCount());

        marker.performClick();
        View window = mapView.findViewWithTag("info_window");
        assertNotNull(window);
        assertEquals("人民广场停车场", ((TextView) window.findViewById(R.id.marker_title_tv)).getText().toString());
        window.findViewById(R.id.marker_navi_ll).performClick();
        // Navigation starts asynchronously after the tap, so the test waits for a started activity
        // before taking it.
        waitUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
        MapNavigationActivity navigation = next(map, MapNavigationActivity.class);
        TextView naviText = (TextView) ((ViewGroup) navigation.findViewById(R.id.navi_view)).getChildAt(0);
        waitUntil(() -> naviText.getText().length() > 0);
        assertEquals("开始导航，全程约2.7公里", naviText.getText().toString());
        // Speech can come after the text is shown, so the wait compares the last spoken text with
        // the displayed one.
        waitUntil(() -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && naviText.getText().toString().equals(shadowOf(tts).getLastSpokenText());
        });
    }
}
