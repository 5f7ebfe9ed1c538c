/*
 * Places items on a circle centered horizontally on the parent's bottom edge, with a radius of a
 * fifth of the parent width, each index stepping a fixed angle from -165 degrees. It also draws a
 * circle outline of that radius as an overlay. The radius is recomputed on every position call and
 * read by dispatchOverlay, so the outline has radius 0 until a position has been computed. Text
 * size 6, image size 80 and upper text size 0 are fixed.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

public class CircleCarouselBehaviour extends BaseCarouselBehaviour
{
    private int radius;

    public CircleCarouselBehaviour(Context context)
    {
        super(context);
    }

    @Override
    public int getTextSize()
    {
        return 6;
    }

    @Override
    protected Carousel.ItemLocation calculatePositionForIndex(int index, int indexDelta)
    {
        // Center point of the arc: middle of the parent width, at its bottom edge.
        int cx = parentWidth / 2;
        int cy = parentHeight;

        radius = parentWidth / 5;

        float rotation = 360.0f / itemsList.size();
        rotation = Math.max(rotation, 60);
        rotation = Math.min(rotation, 45);

        float totalRotation = rotation * itemsList.size();

        // Fewer items than a full turn are spread over n - 1 gaps so both ends are used, e.g. 4
        // items at 45 give 180 / 3 = 60 degrees. A single item keeps the step.
        if (totalRotation < 360 && itemsList.size() > 1)
            rotation = totalRotation / (itemsList.size() - 1);
        else
            rotation = totalRotation / itemsList.size();
        float startItem = -165;
        // Angle in degrees for this index, e.g. a step of 60 at index 2 gives 120 - 165 = -45.
        float p = rotation * index + startItem;


        // For a 500 by 300 parent the center is (250, 300) and the radius 100; index 0 at -165
        // degrees gives roughly (153, 274), since negative sines lie above the bottom edge in
        // screen coordinates.
        double x = cx + (radius * Math.cos(p * Math.PI / 180.0));
        double y = cy + (radius * Math.sin(p * Math.PI / 180.0));

        Carousel.ItemViewHolder view = itemsList.get(index);
        ViewGroup contentView = view.itemView;
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        Carousel.ItemLocation itemLocation = new Carousel.ItemLocation();

        // The rect is centered on the arc point and extends the measured width and height to each
        // side of it.
        itemLocation.rect = new Rect((int) x - width, (int) y - height, (int) x + width, (int) y + height);

        return itemLocation;
    }

    @Override
    public void dispatchOverlay(Canvas canvas)
    {
        // A 2-pixel anti-aliased stroke is built on each draw, using the radius from the last
        // position call.
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.parseColor("#1a1000"));
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        canvas.drawCircle(parentWidth / 2, parentHeight - maximumHeight / 2, radius, p);
    }

    @Override
    protected void itemsChanged()
    {

    }

    @Override
    public void itemsShiftedRight()
    {

    }

    @Override
    public void itemsShiftedLeft()
    {

    }

    @Override
    public int getUpperTextSize()
    {
        return 0;
    }

    @Override
    public int getImageSize()
    {
        return 80;
    }

    @Override
    public boolean isImageVisible()
    {
        return true;
    }
}
