/*
 * Checks how the app uses the device's location for tasks. Before each test the user gets the
 * fine-location permission, an enabled GPS provider with a fix at LAT/LNG, and mounted external
 * storage. One test creates a task at that exact point and one about 22 km away (0.2° of
 * latitude), expects a nearby count of 1 on the main screen, opens the map from the tile, taps the
 * marker to get its info window, and follows it to the detail screen and then the navigator
 * screen, reading back both coordinates. The other test turns both location providers off and
 * expects the map to show a single alert.
 */
package cn.melrevio.enterprise;

import static cn.melrevio.enterprise.TaskListTest.endOfToday;
import static cn.melrevio.enterprise.TaskListTest.tap;
import static cn.melrevio.enterprise.TestSupport.context;
import static cn.melrevio.enterprise.TestSupport.create;
import static cn.melrevio.enterprise.TestSupport.layout;
import static cn.melrevio.enterprise.TestSupport.nextScreen;
import static cn.melrevio.enterprise.TestSupport.opens;
import static cn.melrevio.enterprise.TestSupport.text;
import static cn.melrevio.enterprise.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.activity.AddressActivity;
import cn.melrevio.enterprise.activity.BNavigatorActivity;
import cn.melrevio.enterprise.activity.TaskProcessActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;

/**
 * The nearby tasks: their count on the main screen from the device's location, the map with its markers and
 * info window, and the navigator's route screen.
 */
@RunWith(AppRunner.class)
public class TaskMapTest {

	/**
	 * Fixed device position used both for the simulated fix and for the nearby task's coordinates.
	 */
	static final double LAT = 31.2304, LNG = 121.4737;
	/**
	 * Kept as a field so a test can switch providers off after setUp has enabled GPS.
	 */
	LocationManager locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.userWithEnterprise("地图测试企业");
		// Granted before any location call, so that the location lookups are not refused for lack
		// of permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		// Delivers the fix to the location manager, so later last-known-location queries return
		// this point.
		shadowOf(locations).simulateLocation(here);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void nearbyTaskIsCountedShownOnTheMapAndNavigatedTo() throws Exception {
		Task near = create("楼下取快递", null, endOfToday(), 1.0, LAT, LNG);
		// 0.2° of latitude is about 22 km, far enough to be left out of the nearby count of 1.
		create("去郊区看场地", null, endOfToday(), 1.0, LAT + 0.2, LNG);
		TaskReceivedProcessingActivity main = Robolectric.buildActivity(TaskReceivedProcessingActivity.class).setup()
				.get();
		waitFor(() -> "1".equals(text(main, R.id.processing_location)));

		AddressActivity map = Robolectric
				.buildActivity(AddressActivity.class, opens(main, R.id.processing_address_ll, AddressActivity.class))
				.setup().get();
		// the map centres on the device and marks the task there: a tap on its pin opens the info window
		View mapView = map.findViewById(R.id.address_mapView);
		// Retried inside waitFor, since the map may not yet be laid out or have placed its marker.
		// Success means the info window with its navigate button is now in the view tree.
		waitFor(() -> {
			layout(map);
			// Half of 32 dp above the map's centre, converted with the screen density. At density
			// 2, 32 dp is 64 px, so the tap lands 32 px above the centre.
			float pin = 32 * map.getResources().getDisplayMetrics().density;
			tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - pin / 2);
			return map.findViewById(R.id.item_new_processing_task_goto) != null;
		});
		// The info window shows the task at the device's own position, not the distant one.
		assertEquals("楼下取快递", text(map, R.id.item_new_processing_task_avatar_body));

		LinearLayout body = (LinearLayout) map.findViewById(R.id.home_body2_ll);
		body.performClick();
		Intent open = nextScreen(map);
		assertEquals(TaskProcessActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(near.RowId + "", open.getStringExtra("RowId"));

		// Builds the navigator from the intent the info window's button started, so it receives
		// the same route extras.
		Intent route = opens(map, R.id.item_new_processing_task_goto, BNavigatorActivity.class);
		BNavigatorActivity navigator = Robolectric.buildActivity(BNavigatorActivity.class, route).setup().get();
		String shown = texts(navigator.getWindow().getDecorView());
		// Both end points come out at six decimals. The task here sits exactly at the device, so
		// the two lines show the same coordinates.
		assertTrue(shown, shown.contains("我的位置\n纬度 31.230400，经度 121.473700"));
		assertTrue(shown, shown.contains("任务地点\n纬度 31.230400，经度 121.473700"));
	}

	@Test
	public void mapAsksForLocationServiceWhenItIsOff() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Robolectric.buildActivity(AddressActivity.class).setup();
		List<String> messages = new ArrayList<String>();
		// Collects the messages of every shown alert dialog, skipping progress dialogs (a subclass
		// of AlertDialog), so the list holds only real prompts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		// Exactly one alert is expected: the one asking to turn location services on.
		assertEquals(Arrays.asList(context().getString(R.string.taskreceived_Address)), messages);
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text followed by '|', so the
	 * navigator test can search one string for text that may be split across several views.
	 */
	static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
