/*
 * Plays the opening animation for a carousel whose items arrive in a map keyed by name. First
 * every item is stacked on the center item's X, with its top and bottom views hidden. Three stages
 * then run back to back. The center item fades in while the inverse icon rises to the top. Next
 * the items spread back to their own X while the center text fades in. Last, every top and bottom
 * view that is not GONE fades in. When the whole sequence ends, the carousel's
 * animation-in-process flag is cleared and the opening-end event fires.
 */
package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Map;

class AnimatorOpen {
  /**
   * Stage timings in milliseconds. With these values the sequence takes about 150 + 160 + 150 =
   * 460 ms, because the middle stage waits for the 10 ms text visibility step plus the 150 ms text
   * fade. Without a center text it takes 450 ms.
   */
  private static final long ALPHA_AND_UPWARDS_DURATION_TIME = 150;
  private static final long MOVING_APPLICATIONS_DURATION_TIME = 150;
  private static final long TEXT_CENTER_DURATION_TIME = 150;
  private static final long BUBBLES_FADE_IN_DURATION_TIME = 150;
  private static final float ALPHA_MAX = 1.0f;
  private static final float ALPHA_MIN = 0.0f;
  /**
   * Length of each visibility step: it runs before the text fade but alongside each bubble fade.
   */
  private static final byte VERY_SHORT_TIME = 10;
  static final byte INVERSE_ICON_BOTTOM_MARGIN = 13;
  private static final float INVERSE_ICON_TOP_POSITION = 0.0f;

  public void startOpenAnimationFiveSequence(final Map<String, CarouselItemView> itemViewList,
                                             final View inverseIconView,
                                             final View textCenter,
                                             final ICarousel carousel) {
    // Building the animator set for moving applications on X direction
    final CarouselItemView centerItemView = itemViewList.get(CarouselFive.MAP_CENTER);
    // Read before any item is moved, so every item starts from the center's laid-out X.
    final float centerPositionX = centerItemView.getX();
    final ObjectAnimator[] movingList = new ObjectAnimator[itemViewList.size()];
    byte i = 0;
    for (CarouselItemView theItemView : itemViewList.values()) {
      // Each item's own X becomes the animation end, and the item is placed on the center at once,
      // so it waits there through the first stage. An item at X 40 with the center at 200 jumps to
      // 200 and later slides from 200 to 40. Map order only decides array slots, since all moves
      // play together.
      float currentX = theItemView.getX();
      theItemView.setX(centerPositionX);
      movingList[i] = ObjectAnimator.ofFloat(theItemView, "X", centerPositionX, currentX);
      i++;
    }
    // Runs after the items are placed and before any set starts. It hides the top and bottom views
    // that the last stage fades back in, and makes every item visible at the center.
    setCarouselItemViewVisibility(itemViewList, centerItemView);
    AnimatorSet movingSet = new AnimatorSet();
    movingSet.playTogether(movingList);
    // The set duration applies 150 ms to every child move.
    movingSet.setDuration(MOVING_APPLICATIONS_DURATION_TIME);

    // Building the animator set for inverse icon fade & upwards
    AnimatorSet alphaAndUpwardsSet = buildAlphaAndUpwardsSet(inverseIconView, centerItemView);

    // Building the animator set for text
    AnimatorSet textCenterSet = buildTextCenterSet(textCenter);

    // Building animator set for carousel items
    AnimatorSet bubblesAndBottomSet = buildBubblesAndBottomSet(itemViewList);

    // Building main sets
    AnimatorSet togetherSet = new AnimatorSet();
    // The spread and the text fade run side by side; an empty text set adds no time.
    togetherSet.playTogether(movingSet, textCenterSet);

    AnimatorSet fullSet = new AnimatorSet();
    // Each stage starts when the one before it ends: alphaAndUpwards, then together, then bubbles.
    fullSet.play(togetherSet).after(alphaAndUpwardsSet).before(bubblesAndBottomSet);

    // The listener is attached before start so the end callback is not missed. AnimatorSet also
    // reports end after a cancel, so the flag is cleared either way.
    addAnimatorListener(fullSet, carousel);

    fullSet.start();

  }

  private AnimatorSet buildTextCenterSet(View textCenter) {
    AnimatorSet textCenterSet = new AnimatorSet();
    // Null or GONE text yields an empty set, which completes at once inside the middle stage.
    if (textCenter != null && textCenter.getVisibility() != View.GONE) {
      // With a single target value the animator reads the current visibility as its start and ends
      // on VISIBLE after 10 ms, before the fade from alpha 0 begins.
      ObjectAnimator textCenterVisibilityAnimator = ObjectAnimator.ofInt(textCenter,
          "Visibility",View.VISIBLE);
      textCenterVisibilityAnimator.setDuration(VERY_SHORT_TIME);
      ObjectAnimator textCenterAlphaAnimator = ObjectAnimator.ofFloat(textCenter,
          "Alpha",ALPHA_MIN, ALPHA_MAX);
      textCenterAlphaAnimator.setDuration(TEXT_CENTER_DURATION_TIME);
      textCenterSet.playSequentially(textCenterVisibilityAnimator,textCenterAlphaAnimator);
    }
    return textCenterSet;
  }

  private AnimatorSet buildAlphaAndUpwardsSet(View inverseIconView,
                                              CarouselItemView centerItemView) {
    AnimatorSet alphaAndUpwardsSet = new AnimatorSet();
    ObjectAnimator centerAlphaAnimator = ObjectAnimator.ofFloat(centerItemView,
          "Alpha", ALPHA_MIN, ALPHA_MAX);
    centerAlphaAnimator.setDuration(ALPHA_AND_UPWARDS_DURATION_TIME);
    if (inverseIconView != null) {
      // The icon starts level with the center item and moves up to Y 0 in 150 ms; without an icon
      // only the center fade plays.
      ObjectAnimator moveUpwardsAnimator = ObjectAnimator.ofFloat(inverseIconView, "Y",
          centerItemView.getY(), INVERSE_ICON_TOP_POSITION);
      moveUpwardsAnimator.setDuration(ALPHA_AND_UPWARDS_DURATION_TIME);

      alphaAndUpwardsSet.playTogether(centerAlphaAnimator, moveUpwardsAnimator);
    } else {
      alphaAndUpwardsSet.playTogether(centerAlphaAnimator);
    }
    AnimatorSet fullSet = new AnimatorSet();
    fullSet.play(alphaAndUpwardsSet);
    return fullSet;
  }

  private void addAnimatorListener(AnimatorSet animatorSet, final ICarousel carousel) {
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        carousel.getCarouselXReference().setIsAnimationInProcess(false);
        carousel.fireOpeningAnimationEndEvent();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
  }

  private void setCarouselItemViewVisibility(Map<String, CarouselItemView> itemViewList,
                                             CarouselItemView centerItemView) {
    for (CarouselItemView theItemView : itemViewList.values()) {
      // GONE views stay GONE, so they match the last stage, which skips GONE views.
      if (theItemView.getTopView().getVisibility() != View.GONE) {
        theItemView.getTopView().setVisibility(View.INVISIBLE);
      }
      if (theItemView.getBottomView().getVisibility() != View.GONE) {
        theItemView.getBottomView().setVisibility(View.INVISIBLE);
      }
      theItemView.setVisibility(View.VISIBLE);
    }
    centerItemView.setVisibility(View.VISIBLE);
  }

  private AnimatorSet buildBubblesAndBottomSet(Map<String, CarouselItemView> itemViewList) {
    AnimatorSet bubblesAndBottomSet = new AnimatorSet();
    for (CarouselItemView theItemView : itemViewList.values()) {
      if (theItemView.getTopView().getVisibility() != View.GONE) {
        // Both values are VISIBLE, so this only makes the view visible as the stage starts, while
        // the fade runs with it from 0 to 1.
        ObjectAnimator bubblesVisibilityAnimator = ObjectAnimator.ofInt(theItemView.getTopView(),
            "Visibility", View.VISIBLE, View.VISIBLE);
        bubblesVisibilityAnimator.setDuration(VERY_SHORT_TIME);
        ObjectAnimator bubblesFadeAnimator = ObjectAnimator.ofFloat(theItemView.getTopView(),
            "Alpha", ALPHA_MIN, ALPHA_MAX);
        bubblesFadeAnimator.setDuration(BUBBLES_FADE_IN_DURATION_TIME);
        // Each play call adds an independent pair, so the top and bottom views of all items start
        // together and the stage lasts 150 ms.
        bubblesAndBottomSet.play(bubblesVisibilityAnimator).with(bubblesFadeAnimator);
      }
      if (theItemView.getBottomView().getVisibility() != View.GONE) {
        ObjectAnimator bottomVisibilityAnimator = ObjectAnimator.ofInt(theItemView.getBottomView(),
            "Visibility", View.VISIBLE, View.VISIBLE);
        bottomVisibilityAnimator.setDuration(VERY_SHORT_TIME);
        ObjectAnimator bottomFadeAnimator = ObjectAnimator.ofFloat(theItemView.getBottomView(),
            "Alpha",ALPHA_MIN, ALPHA_MAX);
        bottomFadeAnimator.setDuration(BUBBLES_FADE_IN_DURATION_TIME);
        bubblesAndBottomSet.play(bottomVisibilityAnimator).with(bottomFadeAnimator);
      }
    }
    return bubblesAndBottomSet;
  }
}
