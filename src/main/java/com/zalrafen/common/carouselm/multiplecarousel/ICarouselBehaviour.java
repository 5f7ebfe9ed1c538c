/*
 * Contract between the carousel and a layout strategy. A strategy places and sizes each item
 * relative to the centred index, receives the item list, draws an overlay, reacts to shifts, and
 * supplies colour, sizes and visibility flags.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.graphics.Canvas;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemLocation;
import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemViewHolder;

import java.util.ArrayList;

public interface ICarouselBehaviour {
    ItemLocation calculateLocationFor(ArrayList<ItemViewHolder> itemsList, int index, int centeredIndex);
    void updateItems(ArrayList<ItemViewHolder> itemsList);
    void dispatchOverlay(Canvas canvas);

    void itemsShiftedRight();
    void itemsShiftedLeft();

    int getBackgroundColor();
    int getMinimumItemWidth();
    int getTextSize();
    int getUpperTextSize();
    int getImageSize();
    boolean isImageVisible();
    boolean isAllCaps();
}
