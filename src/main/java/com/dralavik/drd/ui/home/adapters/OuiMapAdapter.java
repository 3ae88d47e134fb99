/*
 * Supplies the inner contents of Google Maps marker info windows by inflating a title-and-snippet
 * layout filled from the marker's own text.
 */
package com.dralavik.drd.ui.home.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dralavik.drd.R;

@SuppressWarnings("FieldCanBeLocal")
public class OuiMapAdapter implements GoogleMap.InfoWindowAdapter {
    Context context;

    public OuiMapAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map ask
        // getInfoContents for what goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A marker without a title gets no custom contents, and returning null lets the map fall
        // back to its default handling.
        if (TextUtils.isEmpty(marker.getTitle()))
            return null;

        View view = View.inflate(context, R.layout.info_window_driver_info, null);

        TextView tv_iw_title = view.findViewById(R.id.tv_info_window_title);
        TextView tv_iw_snippet = view.findViewById(R.id.tv_info_window_snippet);

        tv_iw_title.setText(marker.getTitle());
        // The snippet row is hidden when the snippet is empty, so the window shrinks to the title
        // alone.
        tv_iw_snippet.setVisibility(TextUtils.isEmpty(marker.getSnippet()) ? View.GONE : View.VISIBLE);
        tv_iw_snippet.setText(marker.getSnippet());

        return view;
    }
}
