/*
 * Keeps its own copy of a list of room-type price rows and fills one row view per row with the
 * formatted name and the price from StringUtils.double2String with 2 as its second argument.
 * updateItems and clear replace that copy and notify the list, which then calls getCount and
 * getScaleView again.
 */
package com.ixvalix.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavik.suoxing.client.R;
import com.ixvalix.data.model.HotelPriceBrandLayoutBody;
import com.ixvalix.data.utils.StringUtils;
import com.le.lepay.libs.ui.dp.ScaleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the price list: the room type's name without its bracketed note, and its price
 * without trailing zeros.
 */
public class HomeRecommendAdapter extends ScaleAdapter {
    private final Context mContext;
    /**
     * updateItems copies the caller's rows in, so later changes to the caller's list are not seen
     * until the next update.
     */
    private final List<HotelPriceBrandLayoutBody> mItems = new ArrayList<>();

    public HomeRecommendAdapter(Context context) {
        mContext = context;
    }

    public void updateItems(List<HotelPriceBrandLayoutBody> items) {
        mItems.clear();
        // A null list leaves the adapter empty instead of failing.
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public HotelPriceBrandLayoutBody getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getScaleView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is, and only a missing one is inflated. attachToRoot
        // is false so that the list adds the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_room_price, parent, false);
        }
        HotelPriceBrandLayoutBody item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.room_type_name)).setText(StringUtils.formatName(item.roomTypeName));
        ((TextView) convertView.findViewById(R.id.room_price)).setText(StringUtils.double2String(item.price, 2));
        return convertView;
    }
}
