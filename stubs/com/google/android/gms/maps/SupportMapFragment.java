// Stand-in for Google Maps (no registry here serves it): only what MapsActivity calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** A blank view in place of the map; getMapAsync hands over its one GoogleMap once the view exists. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (getView() != null)
            deliver();
    }

    private void deliver() {
        if (map == null)
            map = new GoogleMap(getView().getContext());
        for (OnMapReadyCallback callback : callbacks)
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        callbacks.clear();
    }
}
