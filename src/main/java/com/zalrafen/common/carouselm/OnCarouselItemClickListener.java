/*
 * Callback for a selection, given the centered slot's position and its ItemInfo, which may be
 * null.
 */
package com.zalrafen.common.carouselm;

public interface OnCarouselItemClickListener
{
    void onItemClick(int position, ItemInfo item);
}
