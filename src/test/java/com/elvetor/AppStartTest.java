package com.elvetor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvetor.data.model.Event;
import com.elvetor.ui.activity.EventsMapActivity;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher intent opens the events map through the Application, and the
 * events near the location load from the backend into the pager, the list and the map's markers.
 * Also the README's start command: it prints what the screen shows and saves a picture of it to
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherOpensEventsMapWithEventsNear() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvetor");
        assertEquals(EventsMapActivity.class.getName(), launch.getComponent().getClassName());
        MapJobsTest screen = new MapJobsTest();
        EventsMapActivity activity = screen.activity = MapJobsTest.launch();
        assertTrue(activity.getApplication() instanceof ElvetorApp);

        // Around the fallback location (Los Angeles) the stand-in has 16 events, 10 a page.
        assertEquals(34.05, screen.map().getCenter().getLatitude(), 1e-4);
        assertEquals(-118.25, screen.map().getCenter().getLongitude(), 1e-4);
        assertEquals(14, screen.map().getZoomLevel(), 0.01);
        assertEquals(16, screen.adapter().getItemsTotal());
        assertEquals(11, screen.adapter().getItemCount());
        screen.assertPagerShows(0);
        // The user's pin, and one marker per loaded event, item 0's highlighted; crowded markers
        // are split apart, each moved one joined to its venue by a grey line.
        assertEquals(1, screen.markers(false).size());
        assertEquals(34.05, screen.markers(false).get(0).getPoint().getLatitude(), 1e-4);
        assertEquals(10, screen.markers(true).size());
        assertEquals(screen.adapter().get(0), screen.selected().getRelatedObject());
        Set<String> points = new HashSet<>();
        int moved = 0;
        for (Marker m : screen.markers(true)) {
            assertTrue(points.add(m.getPoint().toString()));
            com.elvetor.data.model.Location at = ((Event) m.getRelatedObject()).getLocation();
            moved += Math.hypot(m.getPoint().getLatitude() - at.getLatitude(),
                    m.getPoint().getLongitude() - at.getLongitude()) > 1e-6 ? 1 : 0;
        }
        assertTrue(moved > 0);
        int lines = 0;
        for (Object overlay : screen.map().getOverlays()) {
            lines += overlay instanceof PathOverlay ? 1 : 0;
        }
        assertEquals(moved, lines);

        View root = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("Events map screen shows:\n" + shown);
        System.out.println("Events loaded: " + screen.adapter().getItemCount());

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
