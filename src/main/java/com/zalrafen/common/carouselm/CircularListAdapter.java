/*
 * Wraps the caller's item list, kept by reference, as the data source for the carousel views;
 * addItem and removeItem change that same list, and getItem maps positions up to one lap outside
 * the range back into it.
 */
package com.zalrafen.common.carouselm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CircularListAdapter extends BaseAdapter {

    private ArrayList<ItemInfo> itemsList = null;

    public CircularListAdapter(ArrayList<ItemInfo> itemsList) {
        if (itemsList == null) {
            throw new IllegalArgumentException("Items info list cannot be null.");
        }

        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {

        // Wraps at most one lap: with 5 items, -1 maps to 4 and 5 maps to 0, but -6 only becomes
        // -1 and ArrayList.get then throws.
        if (position < 0) {
            position = position + getCount();
        } else if (position >= getCount()) {
            position = position - getCount();
        }

        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    void removeItem(int position) {
        itemsList.remove(position);
    }

    void addItem(ItemInfo item) {itemsList.add(item);}

    ArrayList<ItemInfo> getItemsList() {
        return this.itemsList;
    }

    ItemInfo[] getItemsListAsArray() {
        ItemInfo[] itemInfoArray = new ItemInfo[itemsList.size()];
        return itemsList.toArray(itemInfoArray);
    }
}
