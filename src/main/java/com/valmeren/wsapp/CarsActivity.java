/*
 * Shows the car list. On creation it fills the list from the local SQLite database, and only if
 * that gives no rows does it post the session token to a server while a blocking progress dialog
 * is shown. A reply with code 0 is cached whole in shared preferences, each car is written to the
 * database, and the in-memory list is merged by publication id. carList, adapter and listView are
 * shared by every loading path, and each path attaches a new adapter over the current list.
 */
package com.valmeren.wsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarsActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private List<Car> carList;
    private ListView listView;

    private CarListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars);

        carList = new ArrayList<>();
        listView = findViewById(R.id.listView);

        // loadDBCars replaces carList with the database contents. The download below therefore
        // runs only when the database held no cars.
        this.loadDBCars();
        if (this.carList.isEmpty()) {
            this.getCars();
        }
    }

    /**
     * Opens the database at version 2, which triggers the schema upgrade on an older file, reads
     * every stored car, and closes it. It then binds a new adapter, so cached cars show without
     * network access.
     */
    public void loadDBCars() {
        DBManager dbManager = new DBManager(this, "Cars.sqlite", null, 2);
        this.carList = dbManager.getAllCars();
        dbManager.close();

        this.adapter = new CarListAdapter(this, R.layout.car_layout, this.carList);
        this.listView.setAdapter(this.adapter);
    }

    // Carga los autos almacenados localmente
    public void loadLocalCars() {
        Log.d("App", "Start load cars");
        SharedPreferences sp = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String response = sp.getString("carsJson", "");

        try {
            JSONObject jsonResponse = new JSONObject(response);

            int code = jsonResponse.getInt("code");

            // Cars from the cached reply are appended to the current list as they are. Unlike the
            // download path, this does not drop existing entries that share a publication id.
            if (code == 0) {
                JSONArray dataArray = jsonResponse.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonCar = dataArray.getJSONObject(i);

                    Car car = new Car(jsonCar);
                    this.carList.add(car);
                }

                this.adapter = new CarListAdapter(this, R.layout.car_layout, this.carList);
                this.listView.setAdapter(this.adapter);

                Log.d("App", "Finish load cars");
            }
        } catch (Exception e) { }
    }

    // Función para obtener los autos
    public void getCars(){
        // Each call creates its own request queue for a single request, and both listeners stop
        // that queue once an answer or error arrives.
        Log.d("App", "Start download cars");
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("App");
        this.progressDialog.setMessage("Cargando autos...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // A URL stored in preferences overrides the built-in default address.
        final String URL = getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("URL", "http://203.0.113.10/dev/top.php");
        Map<String, String> postParam = new HashMap<>();
        // The token comes from the User singleton and is null if nothing has set it yet.
        postParam.put("SessionToken", User.getInstance().sessionToken);

        RequestQueue queue = Volley.newRequestQueue(this);

        MyPostRequest postRequest = new MyPostRequest(postParam, Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners dismiss the dialog and stop the queue first, whatever the
                        // reply contains.
                        progressDialog.dismiss();
                        queue.stop();
                        Log.d("App", "Response: " + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int code = jsonResponse.getInt("code");

                            // Only code 0 counts as success. Any other code leaves the cache,
                            // database and list untouched.
                            if (code == 0) {
                                SharedPreferences sp = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // The raw reply is stored under carsJson, the key loadLocalCars
                                // reads. commit writes synchronously before the database work
                                // starts.
                                editor.putString("carsJson", response);
                                editor.commit();

                                DBManager dbManager = new DBManager(CarsActivity.this, "Cars.sqlite", null, 2);
                                JSONArray dataArray = jsonResponse.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonCar = dataArray.getJSONObject(i);

                                    Car car = new Car(jsonCar);
                                    // The result only chooses the log message. A car that failed
                                    // to save is still merged into the in-memory list below.
                                    boolean result = dbManager.saveCar(car);
                                    if (result) {
                                        Log.d("App", "Car saved in DB");
                                    } else {
                                        Log.d("App", "Car couldnt be saved in DB");
                                    }

                                    // Walks backwards so a removal does not shift indexes still to
                                    // be visited, and drops every entry with the downloaded car's
                                    // publication id. Example: list [A, B] and a reply car B2 with
                                    // B's id gives [A], then [A, B2] after the add.
                                    for (int j = CarsActivity.this.carList.size() - 1; j >= 0; j--) {
                                        if (car.IdPublication.equals(CarsActivity.this.carList.get(j).IdPublication)) {
                                            CarsActivity.this.carList.remove(j);
                                        }
                                    }
                                    CarsActivity.this.carList.add(car);
                                }
                                dbManager.close();

                                // Attaching a new adapter makes the list view redraw from the
                                // merged list.
                                CarsActivity.this.adapter = new CarListAdapter(CarsActivity.this, R.layout.car_layout, CarsActivity.this.carList);
                                CarsActivity.this.listView.setAdapter(CarsActivity.this.adapter);

                                Log.d("App", "Finish download cars");
                            }
                        } catch (Exception e) { }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an error only the dialog and queue are released. The list keeps whatever the
                // database supplied.
                progressDialog.dismiss();
                queue.stop();
                Log.d("App","Error: " + error.getMessage());
            }
        });

        // The request runs asynchronously, so getCars returns before either listener fires. Volley
        // delivers the callbacks on the main thread, where touching the views is allowed.
        queue.add(postRequest);
    }

    // Deshabilita el botón atrás
    @Override
    public void onBackPressed() { }
}
