package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import com.google.googlenav.GoogleNav;

import stubs.Emulator;

/**
 * Start and end picked on the map (the map moves under the cross while picking): the stand-in
 * routes between the two points and the program shows the driving route's steps over the map.
 */
public class DirectionsStepsTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionsStepsTest");
    }

    @Test
    public void routeBetweenTwoMapPointsIsShownStepByStep() throws Exception {
        GeoPoint start = ((MapView) MapsSupport.field(MapsSupport.controller(), "map")).getCenter();
        MapScreen steps = MapsSupport.driveRouteOnMap();
        assertEquals(1, MapsSupport.server.requestCount(21));
        assertNull(MapsSupport.screens().activeMode);
        Route route = (Route) steps.getSelectableCursor();
        assertTrue(route instanceof DrivingRoute);
        assertEquals(0, route.kind);
        assertEquals(start.encode(), route.origin.point.encode());
        assertTrue(route.destination.point.x > start.x);
        // Head east, turn, arrive; the line runs through the three points.
        assertEquals(3, route.size());
        assertEquals(3, route.getPoints().length);
        assertEquals(route.destination.point.encode(), route.getPoints()[2].encode());
        // The server has not said the time left yet.
        assertTrue(MapsSupport.texts(steps.selectionGroup).contains("|Time left: updating...|"));

        // Its last row saves the new route in the first free favourites slot.
        for (int k = 0; k < 12 && !Strings.getString(303).equals(steps.getSelectedText()); k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        Emulator.waitFor("the route saved", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return FavouritesTest.kept(0) instanceof DrivingRoute && MapsSupport.screens().activeMode == null;
            }
        }, 5000);

        // A walk planned after it, then the saved route opened from the favourites (named by its
        // ends) with the map zoomed out to the world: it is fitted to the view.
        DirectionStepsViewTest.choose("Hide trip");
        DirectionStepsViewTest.choose("Clear directions");
        DirectionStepsViewTest.choose("Directions");
        MapsSupport.walkRouteOnMap();
        DirectionStepsViewTest.choose("Hide trip");
        final MainController links = MapsSupport.controller();
        Emulator.display().getDisplay().callSerially(new Runnable() {
            public void run() {
                links.setZoom(2);
            }
        });
        Emulator.press('*');
        String list = MapsSupport.texts((Widget) MapsSupport.field(MapsSupport.screens().getFavourites(), "mainMenu"));
        assertTrue(list, list.contains(" " + route.startName.name + " - " + route.endName.name + "|"));
        Emulator.press('1');
        Route saved = (Route) ((MapScreen) MapsSupport.field(links, "mapScreen")).getSelectableCursor();
        assertEquals(route.getPoints()[2].encode(), saved.getPoints()[2].encode());
        MapView map = MapsSupport.map();
        assertEquals(saved.zoomFor(map).zoomLevel, map.getZoom().zoomLevel);

        // The exit keeps the route on show (PROTO_SAVED_DIRECTIONS_DB); a new start reads it back.
        ((GoogleNav) MIDletBridge.getCurrentMIDlet()).exitApp();
        Route kept = DirectionsScreen.restoreSaved(links);
        assertEquals(route.getPoints()[2].encode(), kept.getPoints()[2].encode());
    }
}
