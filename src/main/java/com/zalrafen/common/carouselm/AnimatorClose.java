/*
 * Builds and starts the property animations that play when a carousel item is closed. The chosen
 * item rises 210 px and fades with the center text, and then the remaining items slide sideways
 * and rescale to fill the gap. Each start method covers one carousel size (more than five, five,
 * four, three, two) and plays the close phase and the move phase one after the other. A shared end
 * listener then clears the carousel's animation flag and reloads its items. Items are fetched from
 * maps by CarouselFive or CarouselTwo keys. Clipping is switched off on ancestor groups so moving
 * views stay drawn outside their bounds.
 */
package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

class AnimatorClose {


    /**
     * Durations are in milliseconds. Because close and move play in sequence, an item close takes
     * 150 + 150 = 300 ms, while the separate indication runs for 1000 ms.
     */
    private static final int CLOSE_INDICATION_DURATION_TIME = 1000;
    private static final int CLOSE_APPLICATION_DURATION_TIME = 150;
    private static final int MOVING_APPLICATIONS_DURATION_TIME = 150;
    private static final float ALPHA_MAX = 1.0f;
    private static final float ALPHA_MIN = 0.0f;

    /**
     * Offsets in pixels, as used by the X and TranslationY properties. Negative values move up.
     * The three horizontal distances get their sign in buildMovingAnimatorSet.
     */
    private static final int CENTER_DISTANCE_UP = -210;
    private static final int FIVE_DISTANCE = 90;
    private static final int TWO_DISTANCE = 40;
    private static final int ONE_DISTANCE = 50;
    private static final int INDICATION_DISTANCE_UP = -70;
    static final int INDICATION_ICON_SIZE = 25;
    static final int INDICATION_ICON_BOTTOM_MARGIN = 13;
    /**
     * Duration of the single-value visibility change on a newly shown item.
     */
    private static final int VERY_SHORT_TIME = 10;

    /**
     * Each instruction picks the horizontal distance and start scale in buildMovingAnimatorSet.
     * FromLeft values shift right (positive), FromRight values shift left (negative), and
     * fiveCarouselForNew stays in place and grows from zero.
     */
    private enum MoveInstructions {
        fiveCarouselFromleft,
        fiveCarouselFromRight,
        fiveCarouselForNew,
        twoCarouselFromLeft,
        twoCarouselFromRight,
        oneCarouselFromLeft,
        oneCarouselFromRight
        }


    /**
     * Moves the indication up 70 px while fading it out, both over 1 s. The end listener turns
     * clipping back on after startCloseIndicationSequence turned it off.
     */
    private AnimatorSet closeIndicationAnimatorSet(final View view) {
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(view, "TranslationY", 0, INDICATION_DISTANCE_UP);
        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(view, "Alpha", ALPHA_MAX, ALPHA_MIN);
        moveUp.setDuration(CLOSE_INDICATION_DURATION_TIME);
        alphaDown.setDuration(CLOSE_INDICATION_DURATION_TIME);
        AnimatorSet closeIndicationSet = new AnimatorSet();
        closeIndicationSet.play(moveUp).with(alphaDown);

        closeIndicationSet.addListener(new Animator.AnimatorListener() {
                                         @Override
                                         public void onAnimationStart(Animator animation) {
                                         }

                                         @Override
                                         public void onAnimationEnd(Animator animation) {
                                             setCloseIndicationClipChildren(view, true);
                                         }

                                         @Override
                                         public void onAnimationCancel(Animator animation) {
                                         }

                                         @Override
                                         public void onAnimationRepeat(Animator animation) {
                                         }
                                     }
        );
        return closeIndicationSet;
    }

    /**
     * The selected item rises 210 px and fades while the center text fades, all three together
     * over 150 ms.
     */
    private AnimatorSet centerAnimatorSet(View selectedAppView, View textCenter) {
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(selectedAppView, "TranslationY", 0, CENTER_DISTANCE_UP);
        ObjectAnimator moveAlphaIcon = ObjectAnimator.ofFloat(selectedAppView, "Alpha", ALPHA_MAX, ALPHA_MIN);
        moveUp.setDuration(CLOSE_APPLICATION_DURATION_TIME);
        moveAlphaIcon.setDuration(CLOSE_APPLICATION_DURATION_TIME);
        ObjectAnimator moveAlphaText = ObjectAnimator.ofFloat(textCenter, "Alpha", ALPHA_MAX, ALPHA_MIN);
        moveAlphaText.setDuration(CLOSE_APPLICATION_DURATION_TIME);

        AnimatorSet closeApplicationSet = new AnimatorSet();
        closeApplicationSet.play(moveUp).with(moveAlphaIcon).with(moveAlphaText);
        return closeApplicationSet;
    }


    /**
     * The first-right item slides 90 px left into the center and grows to scale 1.0, carrying the
     * center text fade-in. The border-right item slides left and takes the first-right item's
     * scale.
     */
    private AnimatorSet rightMovingAnimatorSet(Map<String, CarouselItemView> itemViewList, View textCenter) {
        CarouselItemView firstRightItemView = itemViewList.get(CarouselFive.MAP_FIRST_RIGHT);
        AnimatorSet moveFirstRight = buildMovingAnimatorSet(firstRightItemView, MOVING_APPLICATIONS_DURATION_TIME, 1.0f, MoveInstructions.fiveCarouselFromRight, textCenter);
        CarouselItemView borderRightItemView = itemViewList.get(CarouselFive.MAP_BORDER_RIGHT);
        // Read while building, before anything plays, so the border-right item ends at the scale
        // the first-right item had before it moved.
        float currentScaleRight = firstRightItemView.getMainView().getScaleX();
        AnimatorSet moveBorderRight = buildMovingAnimatorSet(borderRightItemView, MOVING_APPLICATIONS_DURATION_TIME, currentScaleRight, MoveInstructions.fiveCarouselFromRight, null);
        AnimatorSet movingSet = new AnimatorSet();
        movingSet.playTogether(moveFirstRight, moveBorderRight);
        return movingSet;
    }


    /**
     * The border-left item slides 90 px right and shrinks to scale 0. No text goes with it.
     */
    private AnimatorSet leftMovingAnimatorSet(Map<String, CarouselItemView> itemViewList, View textCenter) {
        CarouselItemView borderLeftItemView = itemViewList.get(CarouselFive.MAP_BORDER_LEFT);
        AnimatorSet movingSet = buildMovingAnimatorSet(borderLeftItemView, MOVING_APPLICATIONS_DURATION_TIME, 0f, MoveInstructions.fiveCarouselFromleft, null);
        return movingSet;
    }

    private AnimatorSet newAppMovingAnimatorSet(Map<String, CarouselItemView> itemViewList, float scaleXEnd, View textCenter) {
        CarouselItemView newAppItemView = itemViewList.get(CarouselFive.MAP_NEW_APP);
        AnimatorSet newAppSet = buildMovingAnimatorSet(newAppItemView, MOVING_APPLICATIONS_DURATION_TIME, scaleXEnd, MoveInstructions.fiveCarouselForNew, null);
        // With a single value the animator reads the start from the view and ends at VISIBLE,
        // showing the item as it begins to grow.
        ObjectAnimator moveVisible = ObjectAnimator.ofInt(newAppItemView, "Visibility", View.VISIBLE);
        moveVisible.setDuration(VERY_SHORT_TIME);
        // Adds the visibility change to the four scale animators already in newAppSet, so they all
        // run at once.
        newAppSet.playTogether(moveVisible);
        return newAppSet;
    }


    /**
     * Builds one item's move. X slides from its current value by the instruction's distance, and
     * both the main and top views scale on both axes from scaleXStart to scaleXEnd. An optional
     * text animation is added too. For example, fiveCarouselFromRight with X = 400 animates X from
     * 400 to 310.
     */
    private AnimatorSet buildMovingAnimatorSet(CarouselItemView carouselItemView, long animationTime, float scaleXEnd, MoveInstructions
            moveInstruction, View textCenter) {
        int distance = 0;
        float scaleXStart = -1.0f;
        switch (moveInstruction) {
            case fiveCarouselFromleft: {
                distance = FIVE_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            case fiveCarouselFromRight: {
                distance = -FIVE_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            case fiveCarouselForNew: {
                distance = 0;
                // The new item does not move and grows from nothing. With distance 0, its X would
                // not change in any case.
                scaleXStart = 0;
                break;
            }
            case twoCarouselFromLeft: {
                distance = TWO_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            case twoCarouselFromRight: {
                distance = -TWO_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            case oneCarouselFromLeft: {
                distance = ONE_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            case oneCarouselFromRight: {
                distance = -ONE_DISTANCE;
                scaleXStart = carouselItemView.getMainView().getScaleX();
                break;
            }
            default:
                break;
        }
        // Start X is taken when the set is built. The move therefore starts from where the item
        // stood before the close phase.
        float startPosX = carouselItemView.getX();
        ObjectAnimator moveX = ObjectAnimator.ofFloat(carouselItemView, "X", startPosX, startPosX + distance);
        ObjectAnimator scaleMainX = ObjectAnimator.ofFloat(carouselItemView.getMainView(), "ScaleX", scaleXStart, scaleXEnd);
        ObjectAnimator scaleMainY = ObjectAnimator.ofFloat(carouselItemView.getMainView(), "ScaleY", scaleXStart, scaleXEnd);
        ObjectAnimator scaleTopX = ObjectAnimator.ofFloat(carouselItemView.getTopView(), "ScaleX", scaleXStart, scaleXEnd);
        ObjectAnimator scaleTopY = ObjectAnimator.ofFloat(carouselItemView.getTopView(), "ScaleY", scaleXStart, scaleXEnd);

        moveX.setDuration(animationTime);
        scaleMainX.setDuration(animationTime);
        scaleMainY.setDuration(animationTime);
        scaleTopX.setDuration(animationTime);
        scaleTopY.setDuration(animationTime);

        AnimatorSet moveTextSet = addTextAnimatorSet(textCenter, startPosX, distance, animationTime, moveInstruction);

        AnimatorSet movingSet = new AnimatorSet();
        // For a new item only the scale animators play. moveX and the text set are built but left
        // out.
        if (moveInstruction != MoveInstructions.fiveCarouselForNew) {
            movingSet.playTogether(moveX, moveTextSet, scaleMainX, scaleMainY, scaleTopX, scaleTopY);
        } else {
            movingSet.playTogether(scaleMainX, scaleMainY, scaleTopX, scaleTopY);
        }

        return movingSet;
    }


    /**
     * Fades the center text from 0 to 1 while sliding it horizontally over the same duration. A
     * null textCenter gives an empty set.
     */
    private AnimatorSet addTextAnimatorSet(final View textCenter, float startPosX, int distance, long animationTime, MoveInstructions
            moveInstruction) {
        AnimatorSet textSet = new AnimatorSet();
        if (textCenter != null) {
            ObjectAnimator alphaText = ObjectAnimator.ofFloat(textCenter, "Alpha", 0f, 1f);
            alphaText.setDuration(animationTime);
            alphaText.addListener(new Animator.AnimatorListener() {
                                      @Override
                                      public void onAnimationStart(Animator animation) {
                                          // The text is replaced when the fade starts, using the
                                          // string stored under the textCenter_nextApplicationText
                                          // tag. textCenter must be a TextView and the tag a
                                          // String or null, or the casts throw.
                                          String applicationText = (String) textCenter.getTag(R.id.textCenter_nextApplicationText);
                                          ((TextView) textCenter).setText(applicationText);
                                      }

                                      @Override
                                      public void onAnimationEnd(Animator animation) {

                                      }

                                      @Override
                                      public void onAnimationCancel(Animator animation) {

                                      }

                                      @Override
                                      public void onAnimationRepeat(Animator animation) {

                                      }
                                  }
            );
            ObjectAnimator moveTextX;
            if (moveInstruction == MoveInstructions.twoCarouselFromRight) {
                // Offsets the text so it stays centered on the item's icon width. If the text is
                // 40 px wider than CAROUSEL_MAX_ICONS_SIZE, the offset is 20, and X runs from
                // startPosX − 20 to startPosX + distance − 20.
                float widthOffset = (textCenter.getWidth() - CarouselX.CAROUSEL_MAX_ICONS_SIZE) / 2.0f;
                moveTextX = ObjectAnimator.ofFloat(textCenter, "X", startPosX - widthOffset, startPosX + distance - widthOffset);
            } else {
                // The text slides into its current X from one distance behind. For example, with
                // distance −90 and X 300, it runs from 390 to 300.
                moveTextX = ObjectAnimator.ofFloat(textCenter, "X", textCenter.getX() - distance, textCenter.getX());
            }
            moveTextX.setDuration(animationTime);
            textSet.playTogether(alphaText, moveTextX);

        }
        return textSet;
    }


    /**
     * Used for more than five items. The right side shifts left while a new item grows in place to
     * scale 5/12, and the left side does not move.
     */
    void startCloseAnimationMoreThenFiveSequence(View textCenter, Map<String, CarouselItemView> itemViewList, CarouselX carouselX) {
        AnimatorSet closeApplicationSet = centerAnimatorSet(itemViewList.get(CarouselFive.MAP_CENTER), textCenter);
        AnimatorSet movingRightApplicationsSet = rightMovingAnimatorSet(itemViewList, textCenter);
        AnimatorSet movingNewApplicationsSet = newAppMovingAnimatorSet(itemViewList, 5f / 12f, textCenter);
        AnimatorSet fullPlaySet = new AnimatorSet();
        // Nesting puts the new item's growth into the same phase as the right-side move, so both
        // start after the close phase.
        movingRightApplicationsSet.playTogether(movingNewApplicationsSet);
        // Plays the 150 ms close phase first and then the 150 ms move phase. The end listener
        // fires after both have finished.
        fullPlaySet.playSequentially(closeApplicationSet, movingRightApplicationsSet);
        addAnimatorListener(fullPlaySet, carouselX);
        fullPlaySet.start();

    }

    /**
     * Used for exactly five items. No new item appears: while the right side shifts left, the
     * border-left item slides right and shrinks to 0.
     */
    void startCloseAnimationFiveSequence(View textCenter, Map<String, CarouselItemView> itemViewList, CarouselX carouselX) {
        AnimatorSet closeApplicationSet = centerAnimatorSet(itemViewList.get(CarouselFive.MAP_CENTER), textCenter);
        AnimatorSet movingRightApplicationsSet = rightMovingAnimatorSet(itemViewList, textCenter);
        AnimatorSet movingLeftApplicationsSet = leftMovingAnimatorSet(itemViewList, textCenter);
        movingRightApplicationsSet.playTogether(movingLeftApplicationsSet);
        AnimatorSet fullPlaySet = new AnimatorSet();
        fullPlaySet.playSequentially(closeApplicationSet, movingRightApplicationsSet);
        addAnimatorListener(fullPlaySet, carouselX);
        fullPlaySet.start();
    }

    /**
     * Used for four items. The border-right item moves 90 px left to scale 1 with the text, while
     * a new item grows to 5/8.
     */
    void startCloseAnimationFourSequence(View textCenter, Map<String, CarouselItemView> itemViewList, CarouselX carouselX) {
        AnimatorSet closeApplicationSet = centerAnimatorSet(itemViewList.get(CarouselFive.MAP_CENTER), textCenter);
        CarouselItemView borderRightItemView = itemViewList.get(CarouselFive.MAP_BORDER_RIGHT);
        AnimatorSet moveBorderRightSet = buildMovingAnimatorSet(borderRightItemView, MOVING_APPLICATIONS_DURATION_TIME, 1.0f, MoveInstructions.fiveCarouselFromRight, textCenter);
        AnimatorSet movingNewApplicationsSet = newAppMovingAnimatorSet(itemViewList, 5f / 8f, null);
        AnimatorSet fullPlaySet = new AnimatorSet();
        moveBorderRightSet.playTogether(movingNewApplicationsSet);
        fullPlaySet.playSequentially(closeApplicationSet, moveBorderRightSet);
        addAnimatorListener(fullPlaySet, carouselX);
        fullPlaySet.start();
    }

    /**
     * Used for three items. The border-right item moves 40 px left to scale 1 with the text, and
     * the border-left item moves 40 px right to 5/12.
     */
    void startCloseAnimationThreeSequence(View textCenter, Map<String, CarouselItemView> itemViewList, CarouselX carouselX) {
        AnimatorSet closeApplicationSet = centerAnimatorSet(itemViewList.get(CarouselFive.MAP_CENTER), textCenter);
        CarouselItemView borderRightItemView = itemViewList.get(CarouselFive.MAP_BORDER_RIGHT);
        CarouselItemView borderLeftItemView = itemViewList.get(CarouselFive.MAP_BORDER_LEFT);
        AnimatorSet moveBorderRightSet = buildMovingAnimatorSet(borderRightItemView, MOVING_APPLICATIONS_DURATION_TIME, 1.0f, MoveInstructions.twoCarouselFromRight, textCenter);
        AnimatorSet moveBorderLeftSet = buildMovingAnimatorSet(borderLeftItemView, MOVING_APPLICATIONS_DURATION_TIME, 5f / 12f, MoveInstructions.twoCarouselFromLeft, null);
        moveBorderRightSet.playTogether(moveBorderLeftSet);
        AnimatorSet fullPlaySet = new AnimatorSet();
        fullPlaySet.playSequentially(closeApplicationSet, moveBorderRightSet);
        addAnimatorListener(fullPlaySet, carouselX);
        fullPlaySet.start();
    }

    /**
     * The single remaining item moves 50 px toward the closed one. A selected item at
     * LEFT_ITEM_VIEW_POSITION sends it left; any other position sends it right.
     */
    private AnimatorSet nonSelectedMovingAnimatorSet(int selectedItemView, Map<String, View> viewList, long animationTime, float scaleXEnd) {
        MoveInstructions moveInstructions = null;
        CarouselItemView nonSelectedItemView = (CarouselItemView) viewList.get(CarouselTwo.MAP_NON_SELECTED_ITEM);
        View textCenter = viewList.get(CarouselTwo.MAP_NON_SELECTED_TEXT);
        if (selectedItemView == CarouselTwo.LEFT_ITEM_VIEW_POSITION) {
            moveInstructions = MoveInstructions.oneCarouselFromRight;
        } else {
            moveInstructions = MoveInstructions.oneCarouselFromLeft;
        }
        return buildMovingAnimatorSet(nonSelectedItemView, animationTime, scaleXEnd, moveInstructions, textCenter);
    }

    void startCloseAnimationTwoSequence(int selectedItemView, Map<String, View> viewList, CarouselX carouselX) {
        // Clipping is turned off on the selected item's parent and grandparent so the rising item
        // is not cut off at their edges.
        setCarouselTwoClipChildren(viewList.get(CarouselTwo.MAP_SELECTED_ITEM), false);
        AnimatorSet closeApplicationSet = centerAnimatorSet(viewList.get(CarouselTwo.MAP_SELECTED_ITEM), viewList.get(CarouselTwo.MAP_SELECTED_TEXT));
        AnimatorSet moveNonSelectedSet = nonSelectedMovingAnimatorSet(selectedItemView, viewList, MOVING_APPLICATIONS_DURATION_TIME, 1.0f);
        AnimatorSet fullPlaySet = new AnimatorSet();
        fullPlaySet.playSequentially(closeApplicationSet, moveNonSelectedSet);
        addAnimatorListener(fullPlaySet, carouselX);
        fullPlaySet.start();
    }

    /**
     * Both ancestors are cast to ViewGroup, so the item must sit at least two ViewGroup levels
     * deep.
     */
    private void setCarouselTwoClipChildren(View carouselItemView, boolean clip) {
        ViewGroup carouselTwoItems = (ViewGroup) carouselItemView.getParent();
        carouselTwoItems.setClipChildren(clip);
        ViewGroup carouselTwoLayout = (ViewGroup) carouselTwoItems.getParent();
        carouselTwoLayout.setClipChildren(clip);
    }

    /**
     * Finishes every item-close sequence by clearing the carousel's animation flag and then
     * reloading its items. Android also calls onAnimationEnd after a cancel, so a cancelled
     * sequence reloads as well.
     */
    private void addAnimatorListener(AnimatorSet animationSet, final CarouselX carouselX) {
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                carouselX.setIsAnimationInProcess(false);
                carouselX.removeItemInfoAndReload();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    void startCloseIndicationSequence(View closeIndicationView) {
        // Clipping is switched off before the indication starts so it can rise above its
        // container. The end listener switches it back on.
        setCloseIndicationClipChildren(closeIndicationView, false);
        AnimatorSet closeIndicationSet = closeIndicationAnimatorSet(closeIndicationView);
        closeIndicationSet.start();
    }

    /**
     * Sets clipping on up to four ancestors, stopping early at a CarouselX. The group the loop
     * stops on, and that group's parent, are set as well. For example, with parent P1 → P2 →
     * CarouselX, the groups set are P1, P2, the CarouselX and its parent. Any exception, such as a
     * non-ViewGroup parent, is logged and ignored.
     */
    private void setCloseIndicationClipChildren(View viewItem, boolean clip) {
        try {
            ViewGroup carouselParent = (ViewGroup) viewItem.getParent();
            ViewGroup nextViewGroup = carouselParent;
            int runawayCounter = 0;
            // walk up the parents (at most 4 levels) until the CarouselX is reached
            do {
                if (nextViewGroup!=null) {
                    nextViewGroup.setClipChildren(clip);
                    nextViewGroup = (ViewGroup) nextViewGroup.getParent();
                }
                runawayCounter++;
            }while (nextViewGroup!=null && !(nextViewGroup instanceof  CarouselX) && runawayCounter < 4);

            if (nextViewGroup!=null){
                nextViewGroup.setClipChildren(clip);
                ViewGroup carouselXParent = (ViewGroup) nextViewGroup.getParent();
                carouselXParent.setClipChildren(clip);
            }
        }catch (Exception e){
            Log.d(AnimatorClose.class.getSimpleName(),"Problems clipping Close Indication", e);
        }
    }
}
