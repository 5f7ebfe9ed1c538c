/*
 * Lays items out in a vertical stack around a centred slot, shrinking and fading each item with
 * its distance from the centre, and draws one horizontal guide line. calculatePositionForIndex
 * reads the inherited fields centeredIndex, parentWidth, parentHeight, maximumWidth and
 * maximumHeight. dispatchOverlay adds the same 50-pixel vertical offset, so the line lies on the
 * top edge of an item whose indexDelta is 0.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemLocation;

public class Floating3DCarouselBehaviour extends BaseCarouselBehaviour {
    /**
     * When true, every item except the centred one gets scale 0.2 and is moved 100 pixels right.
     */
    private final boolean shiftedItems;

    public Floating3DCarouselBehaviour(final Context context) {
        this(context, false);
    }

    public Floating3DCarouselBehaviour(final Context context, boolean shiftedItems) {
        super(context);
        this.shiftedItems = shiftedItems;
    }

    @Override
    protected ItemLocation calculatePositionForIndex(int index, int indexDelta) {
        ItemLocation itemLocation = new ItemLocation();

        boolean isCenteredIndex = (centeredIndex == index);
        final int offsetY = 50;
        // The ternary binds looser than the arithmetic, so shifted non-centred items get 0.2 and
        // all others get 1 - indexDelta * 0.25 with no abs: indexDelta 2 gives 0.5 and -1 gives
        // 1.25.
        itemLocation.scale = shiftedItems && !isCenteredIndex?0.2f:1f - indexDelta * 0.25f;
        itemLocation.alpha = 1f - (Math.abs(indexDelta) * (index > centeredIndex ? 0.25f : 0.4f));

        // Items after the centre move 30 px and fade 0.25 per unit of indexDelta, while earlier
        // items move 55 px and fade 0.4. With parentHeight 800, maximumHeight 100 and indexDelta 2
        // after the centre, the top is 400 - 50 - 60 + 50 = 340.
        final int offset =  index > centeredIndex ? 30 : 55;
        final int verticalPosition = parentHeight / 2 - maximumHeight / 2 - offset * indexDelta + offsetY;
        final int horizontalPosition = parentWidth / 2 - maximumWidth / 2 + ((shiftedItems && !isCenteredIndex )? 100 :0);
        itemLocation.rect = new Rect(horizontalPosition, verticalPosition, horizontalPosition + maximumWidth, verticalPosition + maximumHeight);

        return itemLocation;
    }

    @Override
    public void dispatchOverlay(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#050500"));

        int topSettingsBoxPosition = parentHeight / 2 - maximumHeight / 2;

        final int offsetY= 50  ;

        // This must equal offsetY in calculatePositionForIndex, or the line no longer sits on the
        // centred item's top edge.
        topSettingsBoxPosition = topSettingsBoxPosition+offsetY;

        //Draw line
        canvas.drawLine(0,topSettingsBoxPosition,parentWidth,topSettingsBoxPosition,paint);
    }


    @Override
    protected void itemsChanged() { }

    @Override
    public void itemsShiftedRight() { }

    @Override
    public void itemsShiftedLeft() {  }

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public int getTextSize() {
        return 18;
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
