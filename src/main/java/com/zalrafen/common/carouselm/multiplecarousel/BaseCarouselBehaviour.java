/*
 * Base for carousel behaviours. It caches the parent's measured size and the smallest and largest
 * measured item sizes from the holder list. It turns each location request into an index and its
 * distance from the centered slot for the subclass's calculatePositionForIndex. updateItems must
 * fill the cache before positions make sense, so calculateLocationFor triggers it while the cached
 * parent width is 0. Subclasses get itemsChanged after every refresh of a non-null list. Defaults:
 * transparent background, no minimum item width, all-caps text and no overlay.
 */
package com.zalrafen.common.carouselm.multiplecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseCarouselBehaviour implements ICarouselBehaviour
{
    protected Context context;

    protected ArrayList<Carousel.ItemViewHolder> itemsList;

    protected ViewGroup parentView;

    protected int minimumWidth;
    protected int maximumWidth;
    protected int minimumHeight;
    protected int maximumHeight;

    /**
     * Parent size from the last updateItems call; stays 0 until a non-empty list has been seen.
     */
    protected int parentWidth, parentHeight;

    protected int centeredIndex;

    public BaseCarouselBehaviour(Context context)
    {
        this.context = context;
    }

    @Override
    public Carousel.ItemLocation calculateLocationFor(ArrayList<Carousel.ItemViewHolder> itemsList, int index, int centeredIndex)
    {
        // Fills the cache on first use, and again for as long as the parent still measured 0 wide.
        if (parentWidth == 0)
            updateItems(itemsList);

        this.centeredIndex = centeredIndex;
        // indexDelta is the distance from the center slot, e.g. position 4 with center 2 gives
        // 2.
        return calculatePositionForIndex(index, index - centeredIndex);
    }

    @Override
    public void updateItems(ArrayList<Carousel.ItemViewHolder> itemsList)
    {
        this.itemsList = itemsList;

        if (itemsList == null)
            return;

        // The parent comes from the first item's view; an empty list keeps the previously cached
        // parent size.
        if (itemsList.size() > 0)
        {
            parentView = (ViewGroup) itemsList.get(0).itemView.getParent();
            parentWidth = parentView.getMeasuredWidth();
            parentHeight = parentView.getMeasuredHeight();
        }

        // Minimums start at the parent size and maximums at 0. For example, item widths 40 and 60
        // in a 300-wide parent give 40 and 60, while an empty list leaves 300 and 0.
        minimumWidth = parentWidth;
        minimumHeight = parentHeight;
        maximumWidth = 0;
        maximumHeight = 0;

        for (Carousel.ItemViewHolder itemViewHolder : itemsList)
        {
            minimumWidth = Math.min(minimumWidth, itemViewHolder.itemView.getMeasuredWidth());
            maximumWidth = Math.max(maximumWidth, itemViewHolder.itemView.getMeasuredWidth());
            minimumHeight = Math.min(minimumHeight, itemViewHolder.itemView.getMeasuredHeight());
            maximumHeight = Math.max(maximumHeight, itemViewHolder.itemView.getMeasuredHeight());
        }

        // Subclass hook, run only after the parent and item bounds above are refreshed.
        itemsChanged();
    }

    @Override
    public int getBackgroundColor()
    {
        // 0 is a fully transparent color.
        return 0;
    }

    @Override
    public int getMinimumItemWidth()
    {
        return 0;
    }

    @Override
    public boolean isAllCaps()
    {
        return true;
    }

    @Override
    public void dispatchOverlay(Canvas c)
    {

    }

    protected abstract Carousel.ItemLocation calculatePositionForIndex(int index, int indexDelta);

    protected abstract void itemsChanged();
}
