/*
 * Holds a carousel's animation settings as plain fields with getters and setters; nothing checks
 * or reacts to a change. By default there is no selection or opening animation, the item-close
 * animation is full and close indication is off.
 */
package com.zalrafen.common.carouselm;

public class CarouselBehavior {

  public enum CarouselSelectionAnimationType {noAnimation, partialAnimation, fullAnimation,transitionAnimation};


  public enum CarouselOpeningAnimationType {noAnimation, applicationMenu, menu}

  public enum CarouselItemCloseAnimationType {noAnimation, fullAnimation}

  /**
   * AnimatorSelection reads this only when the selected item has no type of its own. There only
   * fullAnimation changes the behaviour, and null is accepted.
   */
  private CarouselSelectionAnimationType animationType = CarouselSelectionAnimationType.noAnimation;

  private CarouselOpeningAnimationType openingAnimationType = CarouselOpeningAnimationType.noAnimation;


  /**
   * Defaults to fullAnimation, unlike the other two types.
   */
  private CarouselItemCloseAnimationType itemCloseAnimationType = CarouselItemCloseAnimationType.fullAnimation;

  private boolean enableCloseIndication = false;

  public void setItemCloseAnimation(CarouselItemCloseAnimationType animation) {
    itemCloseAnimationType = animation;
  }

  public CarouselItemCloseAnimationType getItemCloseAnimation() {
    return itemCloseAnimationType;
  }

  public void setSelectionAnimation(CarouselSelectionAnimationType animation) {
    animationType = animation;
  }

  public CarouselSelectionAnimationType getSelectionAnimation() {
    return animationType;
  }

  public CarouselOpeningAnimationType getOpeningAnimationType() {
    return openingAnimationType;
  }

  public void setOpeningAnimationType(CarouselOpeningAnimationType openingAnimationType) {
    this.openingAnimationType = openingAnimationType;
  }

  public boolean getEnableCloseIndication() {return enableCloseIndication;}
  public void setEnableCloseIndication(boolean enableCloseIndication) {this.enableCloseIndication = enableCloseIndication;}

}
