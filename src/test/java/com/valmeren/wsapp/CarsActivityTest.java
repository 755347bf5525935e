package com.valmeren.wsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TopServer;

@RunWith(RobolectricTestRunner.class)
public class CarsActivityTest {
    /**
     * A new server for each test; its sessionToken records the token from the last POST it
     * received.
     */
    private TopServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = new TopServer();
        preferences().edit().putString("URL", server.url()).commit();
        // Resets the shared User singleton so a token from an earlier test cannot leak; with this
        // token TopServer answers code 1 and an empty data list.
        User.getInstance().sessionToken = "";
    }

    @After
    public void stopStandIn() {
        // Delay 0 closes at once without waiting for open exchanges.
        server.stop();
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private DBManager database() {
        // Each call opens a new DBManager on Cars.sqlite, version 2, within the Robolectric
        // application.
        return new DBManager(RuntimeEnvironment.getApplication(), "Cars.sqlite", null, 2);
    }

    private ListView list(CarsActivity activity) {
        // Idling runs posted work, such as a layout pass, so getCount and getChildAt see the
        // current rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listView);
    }

    private String rowText(CarsActivity activity, int position, int id) {
        // Position is a child index among the visible rows, equal to the adapter position only
        // while the list is at its top.
        return ((TextView) list(activity).getChildAt(position).findViewById(id)).getText().toString();
    }

    // Volley delivers its answer on the main looper: idle it until the dialog closes
    private void awaitDialogClosed() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // At most 200 rounds of 25 ms, about 5 seconds, before the assertion fails; a dialog must
        // already have been shown, or this line throws.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedCarsShowAsRowsWithoutDownload() {
        Car car = new Car();
        car.Brand = "Ford";
        car.Model = "Focus";
        car.HumanDate = "ayer";
        // Stored before the activity starts, so its start finds a saved car.
        database().saveCar(car);

        CarsActivity activity = Robolectric.setupActivity(CarsActivity.class);

        assertEquals(1, list(activity).getCount());
        assertEquals("Ford", rowText(activity, 0, R.id.carBrand));
        assertEquals("Focus", rowText(activity, 0, R.id.carModel));
        assertEquals("ayer", rowText(activity, 0, R.id.carTime));
        // No dialog was shown, which the download tests treat as the sign of a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstStartDownloadsSavesAndListsTopCars() throws Exception {
        // A non-empty token makes TopServer answer code 0 with cars.json; the accented text checks
        // that the token survives form encoding and decoding.
        User.getInstance().sessionToken = "sesión 7";

        CarsActivity activity = Robolectric.setupActivity(CarsActivity.class);
        awaitDialogClosed();

        // Written on the server thread; volatile makes the value visible here.
        assertEquals("sesión 7", server.sessionToken);
        assertEquals(2, list(activity).getCount());
        // Nissan first and Mazda second tie these checks to the order in stubs/server/cars.json.
        assertEquals("Nissan", rowText(activity, 0, R.id.carBrand));
        assertEquals("hace 2 horas", rowText(activity, 0, R.id.carTime));
        assertEquals("Mazda", database().getAllCars().get(1).Brand);
        assertEquals(0, new org.json.JSONObject(preferences().getString("carsJson", "")).getInt("code"));

        // downloading again repeats no car
        activity.getCars();
        awaitDialogClosed();
        // The same answer arriving twice still gives two rows and two stored cars, so repeats are
        // not added.
        assertEquals(2, list(activity).getCount());
        assertEquals(2, database().getAllCars().size());
    }

    @Test
    public void refusedOrFailedDownloadSavesNothing() throws Exception {
        // No token was set, so this download is refused with code 1.
        CarsActivity refused = Robolectric.setupActivity(CarsActivity.class);
        awaitDialogClosed();
        // With the server stopped, the second activity's request fails at the connection, and its
        // dialog must still close.
        server.stop();
        CarsActivity failed = Robolectric.setupActivity(CarsActivity.class);
        awaitDialogClosed();

        assertEquals(0, list(refused).getCount());
        assertEquals(0, list(failed).getCount());
        assertEquals(0, database().getAllCars().size());
        // Neither the refused nor the failed answer is written to carsJson.
        assertFalse(preferences().contains("carsJson"));
    }

    @Test
    public void loadLocalCarsListsTheSavedAnswerOnly() {
        CarsActivity activity = Robolectric.setupActivity(CarsActivity.class);
        // With no carsJson yet, loading gives an empty list rather than an error.
        activity.loadLocalCars();
        assertEquals(0, list(activity).getCount());

        // Only carsJson changes here and the database stays empty, so the one row comes from the
        // saved answer alone.
        preferences().edit().putString("carsJson", "{\"code\":0,\"data\":[{\"IdPublication\":\"5\",\"Price\":\"1\","
                + "\"Thumbnail\":\"\",\"Brand\":\"Kia\",\"Model\":\"Rio\",\"HumanDate\":\"ayer\"}]}").commit();
        activity.loadLocalCars();

        assertEquals(1, list(activity).getCount());
        assertEquals("Rio", rowText(activity, 0, R.id.carModel));
    }

    @Test
    public void backKeyKeepsTheScreenOpen() {
        CarsActivity activity = Robolectric.setupActivity(CarsActivity.class);
        // Both the down and the up event are sent, since back handling can act on either.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(activity.isFinishing());
    }
}
