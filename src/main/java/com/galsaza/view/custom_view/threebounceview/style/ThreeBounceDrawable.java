/*
 * Draws three dots in a row that each grow from nothing to full size and shrink back, as children
 * of a SpriteContainer. setChildren delays the second and third dot by 160 and 320 ms so the pulse
 * runs left to right. onBoundsChange sizes and places the dots inside the square returned by
 * clipSquare.
 */
package com.galsaza.view.custom_view.threebounceview.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.galsaza.view.custom_view.threebounceview.animation.SpriteAnimatorBuilder;
import com.galsaza.view.custom_view.threebounceview.sprite.CircleSprite;
import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;
import com.galsaza.view.custom_view.threebounceview.sprite.SpriteContainer;

public class ThreeBounceDrawable extends SpriteContainer {
  @Override
  public Sprite[] createChildren() {
    return new Sprite[]{new BounceAnimator(), new BounceAnimator(), new BounceAnimator()};
  }

  @Override
  public void setChildren(Sprite... children) {
    super.setChildren(children);
    // stagger the second and third dot
    children[1].setAnimationDelay(160);
    children[2].setAnimationDelay(320);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    Rect rect = clipSquare(bounds);

    // Each dot is 2 × circleSide square and centred vertically; e.g. a 240 px square gives
    // circleSide 30, so each dot is 60 px and spans centerY−30 to centerY+30.
    int circleSide = rect.width() / 8;
    int lineY = rect.centerY() - circleSide;
    int lineEnd = rect.centerY() + circleSide;

    for (int i = 0; i < getChildCount(); i++) {
      // Dots start at thirds of the width; multiplying before dividing keeps integer precision,
      // e.g. width 240 gives offsets 0, 80 and 160 from rect.left.
      int lineX = rect.width() * i / 3 + rect.left;
      getChildAt(i).setDrawBounds(lineX, lineY, lineX + circleSide * 2, lineEnd);
    }
  }

  private class BounceAnimator extends CircleSprite {
    BounceAnimator() {
      // Starting at scale 0 keeps each dot at zero size until its animation grows it.
      setScale(0f);
    }

    @Override
    public ValueAnimator createAnimation() {
      // Keyframes: scale 0 at the start, 1 at 40% (560 ms of 1400), back to 0 at 80%, then held at
      // 0 until the cycle ends.
      float[] fractions = new float[]{0f, .4f, .8f, 1f};

      ValueAnimator animator = new SpriteAnimatorBuilder(this)
          .scale(fractions, new Float[]{0f, 1f, 0f, 0f})
          .duration(1400L)
          .easing(fractions)
          .build();

      return animator;
    }
  }
}
