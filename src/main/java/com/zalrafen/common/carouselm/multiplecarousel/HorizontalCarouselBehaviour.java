/*
 * Lays items out in one row, each beside the last, using its measured width (at least 140) plus a
 * 20 dp gap, and shrinks and fades each item with its distance from the centre. Both placement
 * helpers start at the centred item's edges around parentWidth / 2 and walk outward one item at a
 * time, so cost grows with distance from the centre. dispatchOverlay frames the row with two lines
 * that span the tallest item.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemLocation;
import com.zalrafen.common.carouselm.multiplecarousel.Carousel.ItemViewHolder;

public class HorizontalCarouselBehaviour extends BaseCarouselBehaviour {
    /**
     * Pixels added above and below the tallest item when placing the two overlay lines.
     */
    private int backgroundPadding = 4;
    private float scaleOffset = 0.25f;
    private float alphaOffset = 0.3f;

    public HorizontalCarouselBehaviour(final Context context) {
        super(context);
    }

    @Override
    protected ItemLocation calculatePositionForIndex(int index, int indexDelta) {
        int x;

        // Converts 20 dp to pixels for the screen's density; this is the gap between neighbouring
        // items.
        float horizontalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        // The centred item takes the leftward branch, which returns parentWidth / 2 minus half its
        // width.
        if (index <= centeredIndex)
            x = getLeftIndexOfPreviousItem(index, centeredIndex, horizontalOffset);
        else
            x = getLeftIndexOfNextItem(index, centeredIndex, horizontalOffset);

        final int y = parentHeight / 2 - maximumHeight / 2;
        final ItemLocation itemLocation = new ItemLocation();
        final ItemViewHolder itemViewHolder = itemsList.get(index);
        itemLocation.rect = new Rect(x, y, x + itemViewHolder.itemView.getMeasuredWidth(), y + maximumHeight);
        itemLocation.scale = 1f - scaleOffset * Math.abs(indexDelta);
        itemLocation.alpha = 1f - alphaOffset * Math.abs(indexDelta);

        return itemLocation;
    }

    /**
     * Starts at the centred item's right edge. With parentWidth 1000, a centred width of 200 and a
     * 20 px gap, the next item starts at 500 + 100 + 20 = 620. One item further, after a 100 px
     * item raised to 140, it starts at 620 + 140 + 20 = 780. The += on an int truncates the float
     * gap.
     */
    private int getLeftIndexOfNextItem(int index, int centeredIndex, float horizontalOffset) {
        int leftIndex = 0;
        for (int i = centeredIndex; i < index; i++) {
            final ItemViewHolder itemViewHolder = itemsList.get(i);
            leftIndex = (i == centeredIndex ?
                    parentWidth / 2 + Math.max(getMinimumItemWidth(), itemViewHolder.itemView.getMeasuredWidth()) / 2 :
                    leftIndex + Math.max(itemViewHolder.itemView.getMeasuredWidth(), getMinimumItemWidth()));
            leftIndex += horizontalOffset;
        }

        return leftIndex;
    }

    /**
     * Walks from the centre down to index inclusive, and the gap subtracted on the first pass is
     * overwritten by the centred left edge. With the numbers above, the item one step left of the
     * centre with width 140 gets 400 - 20 - 140 = 240, its own left edge.
     */
    private int getLeftIndexOfPreviousItem(int index, int centeredIndex, float horizontalOffset) {
        int leftIndex = 0;
        for (int i = centeredIndex; i >= index; i--) {
            final ItemViewHolder itemViewHolder = itemsList.get(i);
            leftIndex -= horizontalOffset;
            leftIndex = (i == centeredIndex ?
                    parentWidth / 2 - Math.max(getMinimumItemWidth(), itemViewHolder.itemView.getMeasuredWidth()) / 2 :
                    leftIndex - Math.max(itemViewHolder.itemView.getMeasuredWidth(), getMinimumItemWidth()));
        }

        return leftIndex;
    }

    @Override
    public void dispatchOverlay(Canvas canvas) {
        int left = 0;
        int right = canvas.getWidth();
        int top = canvas.getHeight();
        int bottom = 0;

        // With a null or empty list, top stays at the canvas height and bottom at 0, so the lines
        // fall on the bottom and top edges.
        if (itemsList != null) {
            for (int i = 0; i < itemsList.size(); i++) {
                top = Math.min(top, canvas.getHeight() / 2 - itemsList.get(i).itemView.getMeasuredHeight() / 2 - backgroundPadding);
                bottom = Math.max(bottom, canvas.getHeight() / 2 + itemsList.get(i).itemView.getMeasuredHeight() / 2 + backgroundPadding);
            }
        }

        final Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#060600"));
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
    }

    @Override
    public void itemsShiftedRight() { }

    @Override
    public void itemsShiftedLeft() {  }

    @Override
    public int getMinimumItemWidth() {
        return 140;
    }

    @Override
    protected void itemsChanged() { }

    @Override
    public int getTextSize() {
        return 22;
    }

    @Override
    public int getUpperTextSize() {
        return 14;
    }

    @Override
    public int getImageSize() {
        return 40;
    }

    @Override
    public boolean isImageVisible(){
        return true;
    }

}
