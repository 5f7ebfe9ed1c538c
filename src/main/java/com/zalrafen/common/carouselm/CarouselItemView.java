/*
 * A carousel cell built from the carousel_item layout, holding a top view, an image main view and
 * a bottom view that the constructor looks up once. setItemView fills all three from an ItemInfo.
 * The top and bottom views become GONE when their feature is off, and the carousel animators read
 * that to skip them. After the first layout pass the children keep their places.
 */
package com.zalrafen.common.carouselm;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CarouselItemView extends LinearLayout {

  public View getTopView() {
    return topView;
  }

  public View getMainView() {
    return mainView;
  }

  public View getBottomView() {
    return bottomView;
  }

  /**
   * Later cast to TextView, ImageView and TextView, so the layout must supply those types under
   * these ids.
   */
  private View topView, mainView, bottomView;
  private boolean firstLayout = true;


  public CarouselItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initItem(context);
  }

  private void initItem(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.carousel_item, this, true);
    topView = this.findViewById(R.id.carousel_item_top);
    mainView = this.findViewById(R.id.carousel_item_main);
    bottomView = this.findViewById(R.id.carousel_item_bottom);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Only the first pass positions the children. Later passes, such as those from the text size
    // changes in scaleItemView, leave them where they are.
    if (firstLayout) {
      super.onLayout(changed, l, t, r, b);
      firstLayout = false;
    }
  }

  void setMainView(ItemInfo itemInfo) {
    ImageView mainImage = (ImageView) mainView;
    mainImage.setImageDrawable(itemInfo.getDrawable());
    mainImage.setBackground(null);
  }

  void setTopView(ItemInfo itemInfo, boolean notificationCounterEnabled) {
    if (!notificationCounterEnabled) {
      topView.setVisibility(View.GONE);
    } else {
      TextView topText = (TextView) topView;
      topText.setVisibility(VISIBLE);
      String uppertext = itemInfo.getUpperText();
      // A null counter text shows as empty, but the view stays VISIBLE.
      if (uppertext == null) {
        uppertext = "";
      }
      topText.setText(uppertext);
    }
  }

  void setBottomView(ItemInfo itemInfo, boolean notificationBelowText) {
    if (!notificationBelowText) {
      bottomView.setVisibility(View.GONE);
    } else {
      TextView bottomText = (TextView) bottomView;
      String belowText = itemInfo.getFormattedName();
      // A missing name hides the text but keeps its space. AnimatorOpen still fades such a view
      // in, since it skips only GONE views.
      if (belowText == null || belowText.equals("")) {
        bottomText.setVisibility(View.INVISIBLE);
      } else {
        // Only the shown text is trimmed: "  Mail " shows as "Mail", while a name of spaces alone
        // passes the empty check and shows blank.
        bottomText.setText(belowText.trim());
        bottomText.setVisibility(VISIBLE);
        // Without a color, the previous one stays.
        if (itemInfo.getTextColor() != null) {
          bottomText.setTextColor(itemInfo.getTextColor());
        }
      }
    }
  }

  void setItemView(ItemInfo itemInfo, boolean notificationCounterEnabled, boolean
      notificationBelowTextEnabled) {
    setMainView(itemInfo);
    setTopView(itemInfo, notificationCounterEnabled);
    setBottomView(itemInfo, notificationBelowTextEnabled);
  }

  void scaleItemView(float scaleFactorView, float textFullSize) {
    AnimationCommand.command(AnimationCommand.SCALE, mainView, scaleFactorView);
    if (topView.getVisibility() == View.VISIBLE) {
      AnimationCommand.command(AnimationCommand.SCALE, topView, scaleFactorView);
    }
    if (bottomView.getVisibility() == View.VISIBLE) {
      TextView textView = (TextView) bottomView;
      // The size in pixels is the factor times the full size, so 0.8 with a full size of 40 gives
      // 32 px. Only a VISIBLE bottom view is resized.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactorView * textFullSize);
    }
  }


}
