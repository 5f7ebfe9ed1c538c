/*
 * Sets one property on a view, with the property chosen by the command code. Setters are skipped
 * when the value already matches, and params[0] is the target value for every code except
 * SCALE_ITEM, which passes two values.
 */
package com.zalrafen.common.carouselm;

import android.view.View;

class AnimationCommand {

    final static int MOVE = 1;
    final static int SCALE = 2;
    final static int BRING_TO_FRONT = 3;
    final static int MOVE_Y = 4;
    final static int ALPHA = 5;
    final static int SCALE_ITEM = 6;

    /**
     * Unknown codes fall through to default and change nothing.
     */
    static void command(int commandCode, View view, float... params){
        switch (commandCode){
            case MOVE:{
                if (view.getX()!=params[0]){
                    view.setX(params[0]);
                }
                break;
            }
            case SCALE_ITEM:{
                // This cast means SCALE_ITEM may only be sent with a CarouselItemView. Any other
                // view throws ClassCastException.
                CarouselItemView carouselItemView = (CarouselItemView)view;
                carouselItemView.scaleItemView(params[0], params[1]);
                break;
            }
            case SCALE:{
                // Scale is compared with a 0.01 tolerance, and params[0] drives both axes. For
                // example, a current scale of 0.995 against a target of 1.0 is left as it is.
                if (Math.abs(view.getScaleX()-params[0])>.01){
                    view.setScaleX(params[0]);
                }
                if (Math.abs(view.getScaleY()-params[0])>.01){
                    view.setScaleY(params[0]);
                }
                break;
            }
            case BRING_TO_FRONT:{
                view.bringToFront();
                break;
            }
            case MOVE_Y:{
                if (view.getY()!=params[0]){
                    view.setY(params[0]);
                }
                break;
            }
            case ALPHA:{
                if (view.getAlpha()!=params[0]){
                    view.setAlpha(params[0]);
                }
                break;
            }
            default:
                break;
        }
    }
}
