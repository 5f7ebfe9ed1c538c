/*
 * Chains the selection steps through animator listeners: each step starts the next from its end
 * callback, so nothing is scheduled up front. animateSelectionFull runs the whole chain, while
 * animateSelectionMark runs only a click pulse followed by the spin. Items are shared by array
 * index, with slot 2 treated as the center. The selectionMark's visibility doubles as a gate: the
 * spin starts when a neighbour finishes moving only while the mark is INVISIBLE, and the spin
 * makes it VISIBLE, so the spin starts once. The carousel supplies the selection types and
 * receives closeView and the selection event.
 */
package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Runs the selection sequence on the center item, which is array index 2. First comes a click
 * pulse. Next, the item scales down while the bubbles fade and the neighbours slide onto the
 * center. Then the selection mark spins. Finally the item either shrinks away or the selection
 * event fires directly, depending on the selection type.
 */
class AnimatorSelection {
  /**
   * Shared by the spring back to 1.0 after the neighbours arrive and by the final shrink to 0.
   */
  private static final int SCALEDOWN_AFTER_ROTATE_DURATION = 300;
  // Total number of rotations. 1.5 is one and half of rotations.
  private static final float NUMBER_OF_SELECTED_ITEM_ROTATIONS = 1.5f;
  /**
   * Same length as the shrink, so the text fade ends together with it.
   */
  private static final int TEXT_FADE_OUT_DURATION = SCALEDOWN_AFTER_ROTATE_DURATION;
  private static final int ANIMATE_CLICK_SCALE_DURATION = 100;
  private static final int SELECTED_ROTATION_DURATION = 300;
  private static final int MOVE_TO_CENTER_AFTER_SELECTION_DURATION  = 150;
  private static final int SELECTED_SCALE_DOWN_ON_CLICK_DURATION = 300;

  /**
   * Animates scaleX and scaleY from their current values to scaleTo, and fades textCenter to 0
   * alongside when one is given. With animateTextFlag false, the end hides the item, closes the
   * carousel and fires the selection event, so carousel must then be non-null. With true, as in
   * the spring back where null is passed, the end does nothing.
   */
  private static void scaleSelectedCarouselItem(final CarouselItemView carouselItemView, int selectedDuration,
                                                float pivotX, float pivotY,float scaleFrom, float scaleTo,
                                                boolean delayedStartDuringClick, final boolean animateTextFlag,
                                                final TextView textCenter, final ICarousel carousel) {
    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(carouselItemView, "scaleX", scaleTo);
    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(carouselItemView, "scaleY", scaleTo);
    scaleDownX.setDuration(selectedDuration);
    scaleDownY.setDuration(selectedDuration);
    AnimatorSet scaleDownSet = new AnimatorSet();
    scaleDownSet.play(scaleDownX).with(scaleDownY);
    if (textCenter != null) {
      ObjectAnimator fadeText = ObjectAnimator.ofFloat(textCenter, "alpha", 0);
      fadeText.setDuration(TEXT_FADE_OUT_DURATION);
      // A separate play node with no link, so the fade starts at the same moment as the scale.
      scaleDownSet.play(fadeText);
    }
    scaleDownSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!animateTextFlag){
          carouselItemView.setVisibility(View.INVISIBLE);
          carousel.getCarouselXReference().closeView();
          carousel.fireSelectionEvent();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    scaleDownSet.start();
  }


  private static void scaleDownSelectedItemAndFadeBubbles(CarouselItemView[] carouselItemList,
                                                  int selectedDuration, float scaleTo,
                                                  final TextView textCenter){
    AnimatorSet mainAnimationSet = new AnimatorSet();
    // index 2 is the center item
    ObjectAnimator scaleDownMainX = ObjectAnimator.ofFloat(carouselItemList[2], "scaleX", scaleTo);
    ObjectAnimator scaleDownMainY = ObjectAnimator.ofFloat(carouselItemList[2], "scaleY", scaleTo);
    scaleDownMainX.setDuration(selectedDuration);
    scaleDownMainY.setDuration(selectedDuration);
    // Only a visible text is faded; an invisible one is left as it is.
    if (textCenter != null && textCenter.getVisibility() == View.VISIBLE) {
      ObjectAnimator fadeText = ObjectAnimator.ofFloat(textCenter, "alpha", 0);
      fadeText.setDuration(TEXT_FADE_OUT_DURATION);
      mainAnimationSet.play(fadeText);
    }
    AnimatorSet bubbleAndBottomSet = bubbleAndBottomAnimation(carouselItemList);
    // The scale, the bubble fades and any text fade all start together. With 0.9 passed in from
    // the click step, the center shrinks from 1.0 to 0.9 over 300 ms.
    mainAnimationSet.playTogether(scaleDownMainX,scaleDownMainY,bubbleAndBottomSet);
    mainAnimationSet.start();
  }

  private static AnimatorSet bubbleAndBottomAnimation(CarouselItemView[] carouselItemList){
    AnimatorSet bubbleAndBottomSet = new AnimatorSet();
    // Only VISIBLE top and bottom views fade; GONE or INVISIBLE ones are skipped.
    for (CarouselItemView carouselItem : carouselItemList) {
      if (carouselItem.getTopView().getVisibility() == View.VISIBLE){
        ObjectAnimator bubbleAlpha = ObjectAnimator.ofFloat(carouselItem.getTopView(),
            "Alpha", 0.0f);
        bubbleAndBottomSet.play(bubbleAlpha);
      }
      if (carouselItem.getBottomView().getVisibility() == View.VISIBLE){
        ObjectAnimator bottomAlpha = ObjectAnimator.ofFloat(carouselItem.getBottomView(),
            "Alpha", 0.0f);
        bubbleAndBottomSet.play(bottomAlpha);

      }
    }
    // The set duration overrides each child's, so every fade lasts 300 ms, matching the center
    // scale-down.
    bubbleAndBottomSet.setDuration(SELECTED_SCALE_DOWN_ON_CLICK_DURATION);
    return bubbleAndBottomSet;
  }

  static void animateSelectionFull(final int start, final int end,
                                   final CarouselItemView[] itemViewArr,
                                   final ImageView selectionMark, final TextView textCenter,
                                   final ICarousel carousel) {
    // Both next steps wait for the 200 ms click pulse to finish.
    animateClick(itemViewArr[2], new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Both calls start in the same callback, so the center shrinks to 0.9 while the neighbours
        // slide in.
        scaleDownSelectedItemAndFadeBubbles(itemViewArr, SELECTED_SCALE_DOWN_ON_CLICK_DURATION,
            0.9f, textCenter);
        animateMoveToCenterAfterSelection(start, end, itemViewArr, selectionMark, carousel);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

    });
  }

  static void animateClick(CarouselItemView item, Animator.AnimatorListener animatorListener) {
    AnimatorSet click = getClickAnimation(item);
    // A null listener just plays the pulse.
    if (animatorListener != null) {
      click.addListener(animatorListener);
    }
    click.start();
  }

  private static void animateMoveToCenterAfterSelection(final int start, final int end,
                                                        final CarouselItemView[] itemViewArr,
                                                        final ImageView selectionMark,
                                                        final ICarousel carousel) {
    final CarouselItemView centerView = itemViewArr[2];
    // Moves every index from start to end except the center at 2, so start and end must lie inside
    // the array. A range holding only index 2 starts no move and so never reaches the spin.
    for (int i = start; i <= end; i++) {
      if (i == 2){
        continue;
      }
      final View view = itemViewArr[i];
      // A view animation across the gap between the two X values. A neighbour at X 100 with the
      // center at 300 slides 200 px right in 150 ms. It only draws the view shifted and leaves its
      // real X unchanged.
      TranslateAnimation anim = new TranslateAnimation(0, centerView.getX() - view.getX(), 0, 0);
      anim.setDuration(MOVE_TO_CENTER_AFTER_SELECTION_DURATION);
      // Made visible so the slide shows even if the view was hidden.
      view.setVisibility(View.VISIBLE);
      view.startAnimation(anim);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          // Hidden at the end because the view animation stops drawing the shift, and the view
          // would otherwise reappear at its old place.
          view.setVisibility(View.INVISIBLE);
          // The first neighbour to finish sees INVISIBLE, and animateSelectionMarkInternal then
          // makes the mark VISIBLE, so later neighbours skip this branch. A mark left GONE by an
          // earlier spin does not pass this check.
          boolean animationFlag = selectionMark.getVisibility() == View.INVISIBLE;
          if (animationFlag){
            // Springs the center from its current scale, near 0.9, back to 1.0 over 300 ms. The
            // true flag makes its end do nothing, so the null carousel is never used.
            AnimatorSelection.scaleSelectedCarouselItem(centerView, SCALEDOWN_AFTER_ROTATE_DURATION,
                0.5f, 0.5f, 0.9f, 1.0f, true, true, null, null);
            // Passing false skips the click pulse, which already ran at the start of the chain.
            animateSelectionMarkInternal(centerView, selectionMark, false, carousel);
          }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
      });
    }
  }

  /**
   * Two 100 ms steps: scale up to 1.1 from whatever scale the view has, then back to 1.0, 200 ms
   * in all. The targets are single values, so a view already at 1.1 just holds during the first
   * step.
   */
  private static AnimatorSet getClickAnimation(View selectedActionButtonView) {
    AnimatorSet animatorSetLarge = new AnimatorSet();
    ObjectAnimator largeX = ObjectAnimator.ofFloat(selectedActionButtonView, View.SCALE_X, 1.1f).setDuration(ANIMATE_CLICK_SCALE_DURATION);
    ObjectAnimator largeY = ObjectAnimator.ofFloat(selectedActionButtonView, View.SCALE_Y, 1.1f).setDuration(ANIMATE_CLICK_SCALE_DURATION);
    animatorSetLarge.playTogether(largeX, largeY);
    AnimatorSet animatorSetSmall = new AnimatorSet();
    ObjectAnimator smallX = ObjectAnimator.ofFloat(selectedActionButtonView, View.SCALE_X, 1.0f).setDuration(ANIMATE_CLICK_SCALE_DURATION);
    ObjectAnimator smallY = ObjectAnimator.ofFloat(selectedActionButtonView, View.SCALE_Y, 1.0f).setDuration(ANIMATE_CLICK_SCALE_DURATION);
    animatorSetSmall.playTogether(smallX, smallY);
    AnimatorSet animationSet = new AnimatorSet();
    animationSet.play(animatorSetLarge).before(animatorSetSmall);
    return animationSet;
  }

  /**
   * Entry point without the neighbour move: a click pulse, then the spin and its end step.
   */
  static void animateSelectionMark(final CarouselItemView view ,final ImageView selectionMark,
                                   final ICarousel carousel) {
    animateSelectionMarkInternal(view, selectionMark, true, carousel);
  }

  private static void animateSelectionMarkInternal(final CarouselItemView view,
                                                   final ImageView selectionMark,
                                                   boolean animateClick, final ICarousel carousel) {
    selectionMark.setVisibility(View.VISIBLE);
    // 1.5 × 360 = 540 degrees in 300 ms, so the mark ends half a turn from where it started.
    ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(selectionMark, "rotation", 0, NUMBER_OF_SELECTED_ITEM_ROTATIONS * 360);
    rotateAnim.setDuration(SELECTED_ROTATION_DURATION);
    rotateAnim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Set to GONE rather than INVISIBLE, which matters for the gate check in
        // animateMoveToCenterAfterSelection.
        selectionMark.setVisibility(View.GONE);
        // The item's own selection type wins over the behaviour's, as it did for the branch.
        CarouselBehavior.CarouselSelectionAnimationType type = carousel.getSelectedItem().getSelectionAnimationType();
        if (type == null) {
          type = carousel.getCarouselBehavior().getSelectionAnimation();
        }
        // Only fullAnimation shrinks the item away first; any other type, or null from both
        // sources, fires the event at once.
        if (type == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation) {
          // Shrinks from the current scale to 0 in 300 ms, and the false flag makes its end hide
          // the item, close the carousel and fire the selection event.
          AnimatorSelection.scaleSelectedCarouselItem(view, SCALEDOWN_AFTER_ROTATE_DURATION,
              0.5f, 1.0f, 1.0f, 0.0f, false, false, null, carousel);
        } else {
          carousel.fireSelectionEvent();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    // With the click the total is a 200 ms pulse plus a 300 ms spin.
    if (animateClick){
      final AnimatorSet click = getClickAnimation(view);
      AnimatorSet anim = new AnimatorSet();
      anim.playSequentially(click,rotateAnim);
      anim.start();
    } else{
      rotateAnim.start();
    }
  }
}
