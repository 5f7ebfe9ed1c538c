/*
 * Stacks items in a vertical column, each centred horizontally by its own measured size. Scale and
 * alpha fall together by 0.3 per step from the centre, and dispatchOverlay draws nothing.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemLocation;
import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemViewHolder;

public class SpinnerCarouselBehaviour extends BaseCarouselBehaviour {
    public SpinnerCarouselBehaviour(final Context context) {
        super(context);
    }

    @Override
    protected ItemLocation calculatePositionForIndex(int index, int indexDelta) {
        final ItemLocation itemLocation = new ItemLocation();
        final ItemViewHolder itemViewHolder = itemsList.get(index);
        itemLocation.scale = 1f - Math.abs(indexDelta) * 0.3f;
        // Alpha equals scale, so an item three steps away has 0.1 for both.
        itemLocation.alpha = itemLocation.scale;
        final int width = itemViewHolder.itemView.getMeasuredWidth();
        final int height = itemViewHolder.itemView.getMeasuredHeight();
        final int x = parentWidth / 2 - width / 2 ;
        // Each step is 70% of the inherited maximumHeight. With maximumHeight 100, indexDelta -2
        // moves the item's centre 140 px up, and the cast truncates the double product.
        final int y = (int) (parentHeight / 2 - height / 2 + indexDelta * (maximumHeight * 0.7));
        itemLocation.rect = new Rect(x, y, x + width, y + height);

        return itemLocation;
    }

    @Override
    public void dispatchOverlay(Canvas canvas) { }

    @Override
    protected void itemsChanged() { }

    @Override
    public void itemsShiftedRight() { }

    @Override
    public void itemsShiftedLeft() {  }

    @Override
    public int getTextSize() {
        return 16;
    }

    @Override
    public int getUpperTextSize() {
        return 12;
    }

    @Override
    public int getImageSize() {
        return 24;
    }

    @Override
    public boolean isImageVisible(){
        return false;
    }
}
