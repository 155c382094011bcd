/*
 * Fills a list of saved locations, one row per LocationItem, showing its name, time zone and DST
 * label. The row whose position equals MyLocationActivity.currentLocationIndex gets the selected
 * icon and theme-coloured text, and rows flagged in selectedPositions get a red background.
 * Tapping a row's icon sets that static index and calls onIconClicked, which writes it into the
 * location list stored in the default shared preferences and redraws the list. Rows are recycled
 * through ViewHolder tags.
 */
package com.teltavio.corelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.teltavio.ekadashi.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.AppFonts;

//--------------------------------------------------------------------------------------------------
public final class MyLocationAdapter extends BaseAdapter {
    /**
     * Holds the row's three text views, kept in the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView locationView;
        public TextView timeZoneView;
        public TextView dstView;
    }


    public final LayoutInflater inflater;
    /**
     * Backing list, kept as passed in; getCount, getItem and getView all index into it directly,
     * so changes to it show after notifyDataSetChanged.
     */
    public final ArrayList<MyLocationUtils.LocationItem> items;
    public final Context context;

    /**
     * Positions flagged true draw with a red background and, when they are also the current
     * location, with unhighlighted text.
     */
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final Drawable selectedIcon;
    public final Drawable unselectedIcon;
    /**
     * DST labels indexed by each item's dstIndex; empty until the constructor loads the string
     * array.
     */
    public String[] dstOptions = new String[0];


    public MyLocationAdapter(Context context, ArrayList<MyLocationUtils.LocationItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        dstOptions = context.getResources().getStringArray(R.array.pref_dst_opts_arr);

        // The calendar package uses the plain lotus and every other package uses the circled one.
        // The loaded drawables share one state, so each icon is mutated to keep its own tint.
        if(!(Current.packageName.isEmpty()) && Current.packageName.equals("com.teltavio.calendar")) {
            this.unselectedIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.lotus_90, context.getTheme()).mutate();
            unselectedIcon.setTint(ContextCompat.getColor(context, R.color.black_overlay));
            this.selectedIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.lotus_90, context.getTheme()).mutate();
            selectedIcon.setTint(Current.AppThemeColor);
        }
        else
        {
            this.unselectedIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.lotus_90_circle, context.getTheme()).mutate();
            unselectedIcon.setTint(ContextCompat.getColor(context,R.color.black_overlay));
            this.selectedIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.lotus_90_circle, context.getTheme()).mutate();
            selectedIcon.setTint(Current.AppThemeColor);
        }

    }

    /**
     * Location text uses the header typeface and other text the body typeface; highlighted text
     * takes the app theme colour, the rest black_overlay.
     */
    public static void styleTextView(TextView view, Resources res, boolean isLocation, boolean isHighlighted) {
        if(isLocation)
        {
            view.setTypeface(AppFonts.headerTypeface);
        }
        else
        {
            view.setTypeface(AppFonts.bodyTypeface);
        }

        if(isHighlighted)
        {
            view.setTextColor(Current.AppThemeColor);
        }
        else
        {
            view.setTextColor(res.getColor(R.color.black_overlay));
        }
    }



    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return items.size();
    }



    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;

        // A fresh row is inflated without a parent and its holder stored as the tag; a recycled
        // row reuses that tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.my_location_list_row_layout, null);
            holder = new ViewHolder();
            holder.locationView = rowView.findViewById(R.id.location);
            holder.timeZoneView = rowView.findViewById(R.id.timeZone);
            holder.dstView = rowView.findViewById(R.id.dst);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        final Resources res = context.getResources();

        int idx_dst = items.get(position).dstIndex;

        holder.locationView.setText(items.get(position).location);
        holder.timeZoneView.setText(res.getString(R.string.pref_title_tz_name) + " = " + items.get(position).timeZone);
        // dstIndex must lie within the bounds of dstOptions for this lookup to succeed.
        holder.dstView.setText(res.getString(R.string.pref_title_dst_name) + " = " + dstOptions[idx_dst]);


        ImageView icon = (ImageView) ((RelativeLayout) rowView).findViewById(R.id.iconCurrentLocation);
        // Only the current row passes isLocation=true, so only it shows the header typeface; e.g.
        // with current index 2 and position 2 not flagged, all three texts of row 2 take the theme
        // colour.
        if (MyLocationActivity.currentLocationIndex == position)
        {
            icon.setImageDrawable(selectedIcon);
            if (selectedPositions.get(position))
            {
                styleTextView(holder.locationView, res, true, false);
                styleTextView(holder.timeZoneView,res, false, false);
                styleTextView(holder.dstView,res, false, false);
            }
            else
            {
                styleTextView(holder.locationView, res, true, true);
                styleTextView(holder.timeZoneView,res, false, true);
                styleTextView(holder.dstView,res, false, true);
            }
        }
        else
        {
            icon.setImageDrawable(unselectedIcon);
            styleTextView(holder.locationView, res, false, false);
            styleTextView(holder.timeZoneView,res, false, false);
            styleTextView(holder.dstView,res, false, false);
        }

        // The background is set on every bind because a recycled row keeps the colour of its
        // previous position.
        if (selectedPositions.get(position)) {
            rowView.setBackgroundColor(Color.RED);
        } else {
            rowView.setBackgroundColor(Color.WHITE);
        }

        final ImageView iv = rowView.findViewById(R.id.iconCurrentLocation);
        iv.setClickable(true);
        // The listener captures this row's position, so it is set again on every bind rather than
        // only on inflate.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                MyLocationActivity.currentLocationIndex = position;
                MyLocationAdapter.this.onIconClicked(v.getContext());

            }
        });


        return rowView;
    }


    // Stores the chosen current location in the preferences and refreshes the list.
    void onIconClicked(Context ctx) {
        // Reads the stored list with the tapped view's context and writes it back with the
        // adapter's context; both refer to the default shared preferences, and commit() saves
        // synchronously before the redraw.
        int currentLocation =  MyLocationActivity.currentLocationIndex;
        // A negative index or an empty or unreadable stored list leaves the preferences untouched,
        // but the list still redraws.
        if(currentLocation >= 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            MyLocations2  loc = MyLocationUtils.readLocations(prefs);
            if(loc != null && loc.size >= 1){
                loc.indexCurrentLocation = currentLocation;

                Gson gson = new Gson();
                String jsonString = gson.toJson(loc);

                Log.e("MyLocationAdapter", "================= 2 jsonString='" + jsonString + "'");

                SharedPreferences.Editor editPrefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editPrefs.putString("locations_list_gson", jsonString );
                editPrefs.commit();
            }
        }
        // The redraw picks up the new static currentLocationIndex, moving the selected icon.
        notifyDataSetChanged();
    }


    public final void clearSelection() {
        // A new array replaces the old one, so every row drops its red background on the redraw.
        selectedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

}
