/*
 * Adds a menu carousel on top of the activity's content and routes the gesture callbacks (down,
 * tap, forward, backward) to it while it is open. Every openMenuCarousel overload ends in the
 * seven-argument form, which fills in defaults: the default holder, no behavior, center position 0
 * and no lower text. The carousel counts as open while mCarousel is non-null, and closing clears
 * that field. The reverse setting is read on each resume and swaps which way forward and backward
 * leap.
 */
package com.zalrafen.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrafen.base.EvsBaseActivity;
import com.zalrafen.common.carouselm.CarouselBehavior;
import com.zalrafen.common.carouselm.CarouselX;
import com.zalrafen.common.carouselm.ItemInfo;
import com.zalrafen.common.carouselm.OnCarouselItemClickListener;
import com.zalrafen.common.carouselm.R;
import com.zalrafen.environment.EvsConfiguration;

import java.util.ArrayList;

public class EvsCarouselActivity extends EvsBaseActivity {


    /**
     * Non-null exactly while a carousel is open, because openMenuCarousel sets it and
     * closeMenuCarousel clears it. isCarouselOpened and every gesture handler rely on this.
     */
    private CarouselX mCarousel = null;
    private ViewGroup mCarouselHolder = null;
    private LinearLayout mCarouselLayout;
    /**
     * Refreshed in each onResume from the configuration. When true, forward leaps left and
     * backward leaps right.
     */
    private boolean mReverseCarousel = false;

    protected CarouselX getMenuCarousel(){ return mCarousel; }

    /**
     * With no holder, the carousel is added to the view with id carouselHolder. No behavior is
     * set, the center position is 0 and lower text is off.
     */
    protected void openMenuCarousel( boolean downClosesMenu, ArrayList<ItemInfo> carouselItems, OnCarouselItemClickListener listener ) {
        openMenuCarousel(downClosesMenu, carouselItems, null, listener, null );
    }

    protected void openMenuCarousel( boolean downClosesMenu, ArrayList<ItemInfo> carouselItems, ViewGroup carouselHolder, OnCarouselItemClickListener listener, CarouselBehavior behavior ) {
        openMenuCarousel(downClosesMenu, carouselItems, carouselHolder, listener, behavior, 0, false);
    }

    protected void openMenuCarousel( boolean downClosesMenu, ArrayList<ItemInfo> carouselItems, ViewGroup carouselHolder, OnCarouselItemClickListener listener, CarouselBehavior behavior, int centerItemPosition ) {
        openMenuCarousel(downClosesMenu, carouselItems, carouselHolder, listener, behavior, centerItemPosition, false);
    }

    protected void openMenuCarousel( boolean downClosesMenu, ArrayList<ItemInfo> carouselItems, ViewGroup carouselHolder, OnCarouselItemClickListener listener, CarouselBehavior behavior, boolean lowerText ) {
        openMenuCarousel(downClosesMenu, carouselItems, carouselHolder, listener, behavior, 0, lowerText);
    }

    protected void openMenuCarousel( boolean downClosesMenu, ArrayList<ItemInfo> carouselItems, ViewGroup carouselHolder,
                                     OnCarouselItemClickListener listener, CarouselBehavior behavior, int centerItemPosition, boolean lowerText ) {

        // Stored first, so the next down gesture follows the setting of the most recent open.
        mDownClosesMenu = downClosesMenu;

        // if previous menu was not closed, close it
        if ( isCarouselOpened() ) {
            // Removes the earlier carousel's layout from its holder, so a second open does not
            // stack two carousels.
            closeMenuCarousel();
        }

        // add carousel under holder container
        mCarouselHolder = carouselHolder;
        if (carouselHolder == null) {
            // findViewById searches this activity's current content, so a null holder requires
            // that layout to contain carouselHolder.
            mCarouselHolder = findViewById(R.id.carouselHolder);
        }
        // inflate carousel under its container
        mCarouselLayout = (LinearLayout) View.inflate(this, R.layout.carouselx, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The rule centers the carousel only when the holder is a RelativeLayout.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mCarouselHolder.addView(mCarouselLayout, lp);

        // Looked up inside the newly inflated layout, so the field refers to this carousel
        // instance and not an earlier one.
        mCarousel = mCarouselLayout.findViewById(R.id.activity_main_carousel);
        mCarousel.setTouchBarWidth(300);

        mCarousel.enableUpperText(true);
        mCarousel.enableLowerText(lowerText);
        mCarousel.setOnCarouselItemClickListener(listener);
        if (behavior != null) {
            mCarousel.setBehavior(behavior);
        }
        // Items and center position are set last, after the listener and optional behavior are in
        // place.
        mCarousel.setCarouselItemsInfo(carouselItems,centerItemPosition);
    }

    public boolean isCarouselOpened(){
        return mCarousel != null;
    }

    protected void closeMenuCarousel() {
        if ( mCarouselHolder != null ) {
            mCarouselHolder.removeView(mCarouselLayout);
        }
        // mCarouselHolder is kept, but with mCarousel null the activity reports the carousel as
        // closed.
        mCarousel = null;
    }


    @Override
    protected void onResume() {
        mReverseCarousel = EvsConfiguration.Default().reverseCarousel();
        super.onResume();
    }

    @Override
    public void onDown(){
        // Down closes the carousel only when one is open and the last open asked for it. Otherwise
        // the base activity handles down.
        if ( isCarouselOpened() && mDownClosesMenu ) {
            closeMenuCarousel();
            onDownCompleted();
        }
        else {
            super.onDown();
        }
    }

    @Override
    public void onTap(){
        // While a carousel is open, tap selects the current item instead of reaching the base
        // activity.
        if ( isCarouselOpened()) {
            if ( mCarousel != null ) {
                mCarousel.clientRequestSelection();
            }
        }
        else {
            super.onTap();
        }
    }

    @Override
    public void onForward(){
        // Forward leaps the carousel right, or left when reversed, and falls back to the base
        // activity when none is open.
        if ( mCarousel != null ){
            if (mReverseCarousel){
                mCarousel.clientRequestLeapLeft();
            }
            else{
                mCarousel.clientRequestLeapRight();
            }
        }
        else {
            super.onForward();
        }
    }

    /**
     * Mirrors onForward with the directions swapped. When no carousel is open, backward does
     * nothing here.
     */
    public void onBackward(){
        if ( mCarousel != null ){
            if (mReverseCarousel){
                mCarousel.clientRequestLeapRight();
            }
            else{
                mCarousel.clientRequestLeapLeft();
            }
        }
    }







    /**
     * Overwritten by each openMenuCarousel call and read only by onDown.
     */
    private boolean mDownClosesMenu = false;

}
