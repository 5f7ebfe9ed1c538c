/*
 * Sets the example layout, then builds six named items with platform menu icons and opens them as
 * the menu carousel; the click listener shows a short toast with the name of the item it is given.
 */
package com.zalrafen.carousel.example;

import android.os.Bundle;
import android.widget.Toast;

import com.zalrafen.carousel.EvsCarouselActivity;
import com.zalrafen.common.carouselm.ItemInfo;
import com.zalrafen.common.carouselm.OnCarouselItemClickListener;
import com.zalrafen.common.carouselm.R;

import java.util.ArrayList;

/**
 * Opens the menu carousel over the whole screen; a tap shows the center item's name.
 */
public class CarouselExampleActivity extends EvsCarouselActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before openMenuCarousel; the tests find the carousel two levels inside
        // this layout's carouselHolder view.
        setContentView(R.layout.activity_carousel_example);

        // Order matters: the first item starts in the center, and one step right from it shows the
        // last item, Settings, as the example test expects.
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(new ItemInfo("Camera", getDrawable(android.R.drawable.ic_menu_camera)));
        items.add(new ItemInfo("Gallery", getDrawable(android.R.drawable.ic_menu_gallery)));
        items.add(new ItemInfo("Call", getDrawable(android.R.drawable.ic_menu_call)));
        items.add(new ItemInfo("Map", getDrawable(android.R.drawable.ic_menu_mapmode)));
        items.add(new ItemInfo("Search", getDrawable(android.R.drawable.ic_menu_search)));
        items.add(new ItemInfo("Settings", getDrawable(android.R.drawable.ic_menu_preferences)));

        // The true flag makes Down close this menu without finishing the activity, as
        // EvsCarouselActivityTest shows; a menu opened with false stays open and the activity
        // finishes instead.
        openMenuCarousel(true, items, new OnCarouselItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo item) {
                Toast.makeText(CarouselExampleActivity.this, item.getName(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
