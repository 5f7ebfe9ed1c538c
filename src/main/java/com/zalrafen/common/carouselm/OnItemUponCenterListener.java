package com.zalrafen.common.carouselm;

/**
 * This method is called when an item moves to the center.
 */
public interface OnItemUponCenterListener
{
    /**
     * Called after a leap with the item that now sits at the center.
     */
    public void onItemUponCenter(ItemInfo infoItem);
}
