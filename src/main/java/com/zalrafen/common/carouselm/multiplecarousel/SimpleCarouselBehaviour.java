/*
 * Places items in a row around the centre. Each step of indexDelta lifts an item 40 px and lowers
 * both scale and alpha by 0.3, the same amount on either side.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Rect;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemLocation;

public class SimpleCarouselBehaviour extends BaseCarouselBehaviour {
    private float scaleOffset = 0.3f;
    private float alphaOffset = 0.3f;

    public SimpleCarouselBehaviour(final Context context) {
        super(context);
    }

    @Override
    protected ItemLocation calculatePositionForIndex(int index, int indexDelta) {
        final int y = parentHeight / 2 - maximumHeight / 2 - Math.abs(indexDelta * 40);
        // Overwrites the inherited maximumWidth with 130 (image size 90 + 40) on every call,
        // replacing any value set elsewhere.
        maximumWidth = getImageSize() + 40;
        final ItemLocation itemLocation = new ItemLocation();
        itemLocation.scale = 1f - scaleOffset * Math.abs(indexDelta);
        itemLocation.alpha = 1f - alphaOffset * Math.abs(indexDelta);
        // The horizontal step is multiplied by the item's own scale: indexDelta 1 moves it 130 *
        // 0.7 = 91 px, indexDelta 2 moves it 2 * 130 * 0.4 = 104 px, and the cast truncates.
        final int x = (int) (parentWidth / 2 - maximumWidth / 2 + indexDelta * maximumWidth * itemLocation.scale);
        itemLocation.rect = new Rect(x, y, x + maximumWidth, y + maximumHeight);

        return itemLocation;
    }

    @Override
    public void itemsShiftedRight() { }

    @Override
    public void itemsShiftedLeft() {  }

    @Override
    protected void itemsChanged() { }

    @Override
    public int getTextSize() {
        return 7;
    }

    @Override
    public int getUpperTextSize() {
        return 6;
    }

    @Override
    public int getImageSize() {
        return 90;
    }

    @Override
    public boolean isImageVisible(){
        return true;
    }
}
