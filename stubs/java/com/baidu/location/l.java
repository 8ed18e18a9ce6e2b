package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Baidu location client (no Baidu service here), under the names its callers
 * use: it takes the fix that Android's GPS gives, names its place with Android's Geocoder and
 * reports it to the registered listener on the main thread.
 */
public class l implements LocationListener {
    private final Context context;
    private d listener;

    public l(Context context) {
        this.context = context;
    }

    // register listener
    public void b(d listener) {
        this.listener = listener;
    }

    // set option
    public void a(n option) {
    }

    // start
    public void h() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix != null) {
            onLocationChanged(fix);
        } else {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
    }

    // stop
    public void i() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        final BDLocation where;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address a = found.get(0);
            where = new BDLocation(a.getAdminArea(), a.getLocality(), a.getSubLocality());
        } catch (IOException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(where);
                }
            }
        });
    }
}
