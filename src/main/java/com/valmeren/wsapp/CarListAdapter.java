/*
 * Turns a list of cars into list rows. Each row is inflated from the car layout and filled with
 * brand, model and date text, and its photo is loaded by Glide from the thumbnail address.
 */
package com.valmeren.wsapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CarListAdapter extends ArrayAdapter<Car> {
    private Context context;
    /**
     * This is the same list passed to the superclass, and the row count and row contents are both
     * read from it.
     */
    private List<Car> objects;

    public CarListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Car> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    /**
     * Builds a fresh row on every call without reusing convertView, then fills it from the car at
     * the given position, which must be below getCount.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View row = inflater.inflate(R.layout.car_layout, null);

        Car car = this.objects.get(position);

        TextView carBrand = row.findViewById(R.id.carBrand);
        TextView carModel = row.findViewById(R.id.carModel);
        TextView carTime  = row.findViewById(R.id.carTime);

        carBrand.setText(car.Brand);
        carModel.setText(car.Model);
        carTime.setText(car.HumanDate);

        ImageView carPhoto = row.findViewById(R.id.carPhoto);
        // Glide fetches the image in the background and sets it into the view later, so the row is
        // returned before the photo appears.
        Glide.with(this.context).load(car.Thumbnail).into(carPhoto);

        return row;
    }
}
