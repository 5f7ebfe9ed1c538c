package com.zalrafen.common.carouselm;

/**
 * This method is called after Carousel's opening animation has ended
 */
public interface OnOpeningAnimationEndListener
{
    /**
     * Takes no arguments; fired once the opening animation finishes.
     */
    public void onOpeningAnimationEnd();
}
