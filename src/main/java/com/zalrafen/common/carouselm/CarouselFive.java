package com.zalrafen.common.carouselm;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class CarouselFive extends RelativeLayout implements ICarousel {
	//region Static
	private static final String TAG = "CAR";
	
	private static final int CAROUSEL_MIDDLE_ICON_SIZE	= 85;
	/**
	 * 85 / 204 ≈ 0.417.
	 */
	static final float MIN_SCALE                   	= (float) CAROUSEL_MIDDLE_ICON_SIZE / 204;

	private static final byte CAROUSEL_FULL_SHIFTS 	= 7;
	/**
	 * 35 steps, seven full shifts of five steps each.
	 */
	static final int CAROUSEL_FULL_CYCLE 			= 5 * CAROUSEL_FULL_SHIFTS;
	private static final byte CAROUSEL_FULL_ICONS 	= 5;

	private static final byte CAROUSEL_PARTIAL_ICONS = 3;

	private static final byte CAROUSEL_LEAP_FRAME_DELAY = 25;

	private static final byte TEXT_FADEOUT_STEP   	= 3;

	static final String MAP_CENTER 	        = "center";
	static final String MAP_FIRST_RIGHT 	= "firstRight";
	static final String MAP_BORDER_RIGHT 	= "borderRight";
	static final String MAP_BORDER_LEFT 	= "borderLeft";
	static final String MAP_FIRST_LEFT 	    = "firstLeft";
	static final String MAP_NEW_APP 		= "newApp";
	//endregion Static

	//region Views
	private CarouselItemView 			_borderLeft		= null;
	private CarouselItemView 			_borderRight		= null;
	private CarouselItemView 			_newApp			= null;
	private CarouselItemView            _oldApp		    = null;
	private TextView         			_textCenter		= null;

	private ArrayList<CarouselItemView> _middlesViewList	= null;
	private byte _middlesViewListSize;
	private byte _middlesViewListCenterOffset;
	//endregion Views

	private CarouselBehavior _carouselBehavior = null;

	private WeakReference<CarouselX> _carouselXReference = null;

	/**
	 * -1 until init, then 5 or 3.
	 */
	private byte _numberOfItems	= -1;
	
	//region Data
	private CircularListAdapter _circularListAdapter = null;
	/**
	 * -1 until setCarouselItemsInfo; after that it is kept within 0..count-1 by
	 * nextAdapterCenterPosition.
	 */
	private int _centerItemInfoPosition = -1;
	//endregion Data
	
	private Measures _measures;
	/**
	 * Slot geometry taken once from the first layout; every animation step computes positions and
	 * scales from it.
	 */
	private final class Measures {
		float centerDistance = 0; // distance between center to first left or first RIGHT.
		float centerX = 0;
		float pixelsMove;
		float centerTextOffsetX;
		float newLeftEntryPositionX = 0;
		float newLeftEntryPositionY = 0;
		float newRightEntryPositionX = 0;
		float newRightEntryPositionY = 0;
		float triangularBase = 0;
		
		double alpha;
		
		final void takeMeasures() {
			centerX = getCenter().getX();
			centerDistance = centerX -  getFirstLeftToCenter().getX();
			// Five animation steps move a view exactly one slot. For example, 150 px between slots
			// gives 30 px per step.
			pixelsMove = centerDistance / CAROUSEL_FULL_ICONS;
			centerTextOffsetX = centerX - _textCenter.getX();
			newLeftEntryPositionX = _borderLeft.getX();
			newLeftEntryPositionY = _borderLeft.getY() ;
			newRightEntryPositionX = _borderRight.getX();
			newRightEntryPositionY = _borderLeft.getY();
			// With five icons the base is the center-to-border distance, so the borders sit at
			// 50/120 ≈ 0.42. With three icons the first-left view is the left border, so the base
			// is doubled and the borders sit at (120 - 35) / 120 ≈ 0.71.
			if(_numberOfItems == CAROUSEL_FULL_ICONS) {
				triangularBase = centerX - _borderLeft.getX();
			} else {
				triangularBase = centerDistance * 2;
			}
			// tan(alpha) equals 70 / triangularBase, so functionScaleX shrinks a view by 70/120
			// over one triangularBase. With a base of 200 px, a view 100 px off center gets (120 -
			// 35) / 120 ≈ 0.71, and one a full base away gets 50 / 120 ≈ 0.42.
			alpha = Math.atan(70/triangularBase);
		}
	}

	private AdjustTouch _adjustTouch = null;
	
	private int _stepCounter = 0;
	
	private boolean _firstLayout 			= true;
	private boolean _firstDispatchDraw 		= true;
	
	/**
	 * Starts true, so nothing moves before the first dispatchDraw.
	 */
	private boolean _blockClientRequest 	= true;
	
	//region Drawable Options
	private boolean _notificationCounterEnabled 			= false; // There is two notification option, one below text and one above it, so need to add functions that will set what the user want, currently text below is working 
	private boolean _notificationBelowTextEnabled 		= false;
	//endregion Drawable Options
	
	//region Listeners
	private CarouselX.OnItemSelectedListener  _onItemSelectedListener        = null;
	private OnCarouselItemClickListener _onCarouselItemClickListener 	= null;
	private OnItemUponCenterListener _onItemUponCenterListener = null;
	private OnOpeningAnimationEndListener _onOpeningAnimationEndListener = null;
	//endregion Listeners

	public CarouselFive(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	//region Carousel Init & Draw
	/** Inflates the five items carousel layout into this view. */
	private void inflateCarouselLayout(Context context) {		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.carousel_5, this, true);
	}
	
	private void assignViewReferences() {
		_borderLeft = findViewById(R.id.carousel_5_borderLeftApp);
		_borderRight = findViewById(R.id.carousel_5_borderRightApp);
		_newApp = findViewById(R.id.carousel_5_newApp);
		_textCenter = findViewById(R.id.carousel_5_textCenter);

		CarouselItemView centerApp = findViewById(R.id.carousel_5_centerApp);
		_middlesViewList = new ArrayList<CarouselItemView>(5);
		if(_numberOfItems == CAROUSEL_FULL_ICONS) {
			_middlesViewList.add(0, findViewById(R.id.carousel_5_firstLeftApp));
			_middlesViewList.add(1, centerApp);
			_middlesViewList.add(2, findViewById(R.id.carousel_5_firstRightApp));
		} else {
			_middlesViewList.add(0, centerApp);
		}
	}

	/** Animate a middle icon's position and scale by one step.
	 * @param _left : move direction, if true the views are shifted towards larger X
	 * @param middleNumber - get view from _middle list*/
	private void animateMiddles (boolean _left, int middleNumber) {
		// middleNumber runs from -offset to +offset, relative to the center.
		CarouselItemView itemView = _middlesViewList.get(middleNumber + _middlesViewListCenterOffset);

		if (middleNumber == -1) {
			AnimationCommand.command(AnimationCommand.MOVE, itemView, functionX(_left, itemView.getX()));
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, itemView, functionScaleX(itemView.getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
		} else if (middleNumber == 0) {
			AnimationCommand.command(AnimationCommand.MOVE, itemView, functionX(_left, itemView.getX()));
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, itemView, functionScaleX(itemView.getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
		} else if (middleNumber == 1) {
			AnimationCommand.command(AnimationCommand.MOVE, itemView, functionX(_left, itemView.getX()));
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, itemView, functionScaleX(itemView.getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
		}
	}

	/** Left border icon, same as middles put only 2 else conditions */
	private void animateBorderLeft(boolean _left) {
		// Moving left from step ≥ 0, or right back towards 0 from a positive step, the left border
		// travels with the others and is scaled by position. Otherwise it is the view leaving on
		// the left, so it stays in place and only shrinks or regrows by step count.
		if ((_left && _stepCounter > 0) || (!_left && _stepCounter >= 0)) {//Shifting the layout view to left
            AnimationCommand.command(AnimationCommand.MOVE, _borderLeft, functionX(_left, _borderLeft.getX())); //Change the view's layout position
			float scale = functionScaleX(_borderLeft.getX());
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderLeft, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE); //Change the view's scale

		} else if ((!_left && _stepCounter < 0) || (_left && _stepCounter <= 0)) {//Shifting the layout view to right
			float  scale = functionScaleStepCounter(false, _stepCounter);
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderLeft, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
        }
	}

	private void animateBorderRight (boolean _left) {
		// Mirror of animateBorderLeft: here the right border is the view leaving unless the
		// carousel moves right from step ≤ 0 or left back towards 0.
		if ((_left && _stepCounter > 0) || (!_left && _stepCounter >= 0)) {//Shifting the layout view to left
			float  scale = functionScaleStepCounter(false, _stepCounter);
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderRight, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);

		} else if ((!_left && _stepCounter < 0) || (_left && _stepCounter <= 0)) {//Shifting the layout view to right
            float scale = functionScaleX(_borderRight.getX());
            AnimationCommand.command(AnimationCommand.MOVE, _borderRight, functionX(_left, _borderRight.getX()));
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderRight, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
        }
	}

	/** After finish animation, replace newApp data */
	private void animateNewApp (boolean _left) {
		// _newApp is loaded and placed on the entry side at the first step away from 0 (±1), then
		// grows with |_stepCounter|. Moving back towards 0 (final branch) it shrinks by the same
		// formula, and at 0 it is hidden.
		if ((_left && _stepCounter > 0) ) {
			if (_stepCounter == 1) { //Run once when stepCount = 1
				loadNewAppDrawable(true, _newApp);
				AnimationCommand.command(AnimationCommand.MOVE, _newApp, _measures.newLeftEntryPositionX);
			}
			float scale = functionScaleStepCounter(true, _stepCounter);
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _newApp, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
			
			if(_newApp.getVisibility() != View.VISIBLE) {
				_newApp.setVisibility(View.VISIBLE);
			}
			
		} else if ((!_left && _stepCounter < 0)) {
			if (_stepCounter == -1) { //Run once when stepCount = -1
				loadNewAppDrawable(false, _newApp);
				AnimationCommand.command(AnimationCommand.MOVE, _newApp, _measures.newRightEntryPositionX);
			}
			float scale = functionScaleStepCounter(true, _stepCounter);
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _newApp, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);

			if(_newApp.getVisibility() != View.VISIBLE) {
				_newApp.setVisibility(View.VISIBLE);
			}
		} else if (_stepCounter == 0) {
			_newApp.setVisibility(View.INVISIBLE);//Because currently the _newApp is always visible, we are making it invisible for in-between stepCount when there is no animations any more.
		} else {
			float scale = functionScaleStepCounter(true, _stepCounter);
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _newApp, scale, CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);

			if(_newApp.getVisibility() != View.VISIBLE) {
				_newApp.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Animate middle view apps names */
	private void animateCenterText() {
		if (_notificationBelowTextEnabled) {
			if (_textCenter.getVisibility() == View.VISIBLE) {
				_textCenter.setVisibility(View.GONE);
			}
		} else {
			// For |step| 0..2 the text follows the center view and fades (1, 0.67, 0.33); at
			// |step| 2 it is set again to the current center item. From ±3 it shows the neighbour
			// coming in, placed relative to that view, and fades back in up to ±5, where the shift
			// makes that neighbour the center.
			if (_stepCounter > -TEXT_FADEOUT_STEP && _stepCounter < TEXT_FADEOUT_STEP) {
				if(Math.abs(_stepCounter) == TEXT_FADEOUT_STEP - 1 ) {// make sure that the next app text is same as in the drawable.
					ItemInfo itemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
					_textCenter.setText(itemInfo.getFormattedName());
					if(itemInfo.getTextColor() != null) {
						_textCenter.setTextColor(itemInfo.getTextColor());
					}
				}
				AnimationCommand.command(AnimationCommand.MOVE, _textCenter, getCenter().getX() - _measures.centerTextOffsetX);
			} else if (_stepCounter == TEXT_FADEOUT_STEP) {
				// Moving left, the left neighbour becomes the center at step 5, so its name is
				// shown from step 3 on. Positions here can fall outside 0..count-1 and go to the
				// adapter as they are.
				ItemInfo itemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition -1);
				_textCenter.setText(itemInfo.getFormattedName());
				if(itemInfo.getTextColor() != null) {
					_textCenter.setTextColor(itemInfo.getTextColor());
				}
				AnimationCommand.command(AnimationCommand.MOVE, _textCenter, getFirstLeftToCenter().getX() - _measures.centerTextOffsetX);
			} else if (_stepCounter >= TEXT_FADEOUT_STEP + 1 && _stepCounter <= TEXT_FADEOUT_STEP + 2){
	            AnimationCommand.command(AnimationCommand.MOVE, _textCenter, getFirstLeftToCenter().getX() - _measures.centerTextOffsetX);
			} else if (_stepCounter == -TEXT_FADEOUT_STEP) {
				// Moving right, the right neighbour becomes the center at step -5.
				ItemInfo itemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition + 1);
				_textCenter.setText(itemInfo.getFormattedName());
				if(itemInfo.getTextColor() != null) {
					_textCenter.setTextColor(itemInfo.getTextColor());
				}
				AnimationCommand.command(AnimationCommand.MOVE, _textCenter, getFirstRightToCenter().getX() - _measures.centerTextOffsetX);
			} else if(_stepCounter >= -TEXT_FADEOUT_STEP -2 && _stepCounter <= -TEXT_FADEOUT_STEP -1) {
				AnimationCommand.command(AnimationCommand.MOVE, _textCenter, getFirstRightToCenter().getX() - _measures.centerTextOffsetX);
			}

			AnimationCommand.command(AnimationCommand.ALPHA, _textCenter, functionAlphaText(_stepCounter));
			if (_textCenter.getVisibility() != View.VISIBLE) {
				_textCenter.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Give value 0 to 1, according to current absolute stepCounter.
	 * Below TEXT_FADEOUT_STEP the text fades out, from TEXT_FADEOUT_STEP on it fades in again.
	 */
	private float functionAlphaText(int stepCounter) {
		float alpha = 0.0f;
		// The float type keeps the divisions below from truncating. |step| 0..5 gives 1, 0.67,
		// 0.33, 0.33, 0.67, 1; anything above 5 gives 0.
		float absStepCounter = Math.abs(stepCounter);
		if (absStepCounter >= 0 && absStepCounter < TEXT_FADEOUT_STEP) {
			alpha = 1 - (absStepCounter / TEXT_FADEOUT_STEP);
		} else if (absStepCounter >= TEXT_FADEOUT_STEP && absStepCounter <= TEXT_FADEOUT_STEP + 2) {
			// ( - 2 because need to get step 3 to equal = 1, and 4->5 will be 2, 3)
			alpha = (absStepCounter - 2) / TEXT_FADEOUT_STEP ;
		}
		return alpha;
	}
	
	private void loadNewAppDrawable(boolean left, CarouselItemView newApp) {
		/*Workaround: Images are loaded properly only if the view is visible.
		 * Without this workaround, if view is invisible when loading an image for it,
		 * it will not appear when setvisible back to it.
		 * since it's invisible, we don't mind that the image will load itself again 
		 * before it will be visible.*/
		int currentVisibilitySetting = newApp.getVisibility();
		newApp.setVisibility(View.GONE);
		int itemPos;
		if (left) {
			// This is the item beyond the left border. With five icons, center 10 gives 10 - 1 - 2
			// = 7 while 8..12 are shown; with three icons it gives 8 while 9..11 are shown. From
			// addNewApp the center has already moved, so this is the item that enters on the next
			// shift.
			itemPos = _centerItemInfoPosition -_middlesViewListCenterOffset -2;
		} else {
			itemPos = _centerItemInfoPosition +_middlesViewListCenterOffset +2;
		}
		ItemInfo itemInfo = (ItemInfo) _circularListAdapter.getItem(itemPos);
		newApp.setItemView(itemInfo, _notificationCounterEnabled, _notificationBelowTextEnabled);
		newApp.setVisibility(currentVisibilitySetting);// Restore the visibility setting.
	}
	//endregion Carousel Init & Draw
	
	//region Carousel Control
	/** Give X position on "carousel" _left or _right of a view */
	private float functionX(boolean _left, float currentX) {
		// Moving left shifts views towards larger X by one step.
		return _left ? currentX + _measures.pixelsMove : currentX - _measures.pixelsMove ;
	}
	
	/** Give scale value to a view according to its X position, the further from center the smaller.
	 * Used while animating, and in onLayout to set the initial scale.
	 */
	private float functionScaleX(float currentX) {

		double scale = -1;
		float triangularBaseRight  = Math.abs(currentX - _measures.centerX);
		scale  = (CarouselX.CAROUSEL_MAX_ICONS_SIZE - triangularBaseRight * (Math.tan(_measures.alpha)))/ CarouselX.CAROUSEL_MAX_ICONS_SIZE;
		return (float) scale;

	}
	
	/** Special function that animate the entry and exit of new app,
	 * Since it's independent we make it different by giving it a big range of scale diff
	 * @param lastAndFirstAreEven - if true scale grows with the step counter (entering view),
	 *  else scale shrinks with it (leaving view) */
	private float functionScaleStepCounter(boolean lastAndFirstAreEven, int stepCounter) {
		float scaleFactor;
        // The factors make an entering view reach, at step 5, the scale that functionScaleX gives
        // at the border slot: 5 * 10 / 120 ≈ 0.42 for five icons and 5 * 17 / 120 ≈ 0.71 for
        // three. So nothing jumps when the views are shifted.
        if (_numberOfItems == CAROUSEL_FULL_ICONS) {
            scaleFactor = 10.0f;
        } else {
            scaleFactor = 17.0f;
        }
		if (lastAndFirstAreEven) {
            return (Math.abs(stepCounter) * scaleFactor) / CarouselX.CAROUSEL_MAX_ICONS_SIZE;
        } else {
            // Leaving view: with five icons step 1 gives 4 * 10 / 120 ≈ 0.33 and step 5 gives 0,
            // so the border that leaves is at scale 0 by the time it is recycled.
            return ((CAROUSEL_FULL_ICONS - Math.abs(stepCounter)) * scaleFactor) / CarouselX.CAROUSEL_MAX_ICONS_SIZE;
        }
	}
	//endregion Carousel Control
	
	//region Carousel Animate Movement
	/** Call all animating method to move an app _left or _right all items */
	private void animateFullMove(boolean _left) {
		animateBorderLeft(_left);

		for (int i = -1 * _middlesViewListCenterOffset; i <= _middlesViewListCenterOffset ; i++) {
			animateMiddles(_left, i);
		}

		animateBorderRight(_left);
		animateCenterText();
		animateNewApp(_left);
	}
	//endregion Carousel Animate Movement

	//region Carousel Control Requests
	/** The "Client Requests" really initiate change in carousel (not "adjust"),
	 * and is such should operate through carousel. Before client request for movement, 
	 * first check if block of animation (selection) is in progress. And then iterate carousel move.
	 * Usually it's in iterate in order to simulate like a real person move only one application at
	 * time. But if on case you will send request elsewhere just change the numOfAppsToMove
	 * to bigger number.
	 */
	@Override
	public void clientRequestMove(final boolean _left, final int numOfAppsToMove) {
		// check against movement when (selection) animation is in process.
		if (_blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
			Log.d("DBG", "clientRequestMove:_blockClientRequest = " + _blockClientRequest);
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				controlRequestMove(_left);
			}
		};

		// Each step is posted separately, so every step runs as its own message on the UI thread.
		for (int i = 0; i < numOfAppsToMove; i++) {
			post(runnable);
		}
	}

	/** Actually move the carousel desired amount of places,
	 * and shift layouts + update data position.
	 * Every time it's been run, iterating stepCounter increment/decrement by one.
	 * Right after check if the stepCounter count reached a full step (CAROUSEL_FULL_ICONS)
	 * and if yes we should make cycle from last to first item in data and reset stepCounter,
	 * and shift apps one time (change references). Et voila this is an infinitive loop.  
	 * @param _left - if user go _left or _right
	 * */
	private void controlRequestMove(boolean _left) {
		_stepCounter = _left ? ++_stepCounter : --_stepCounter;
		animateFullMove(_left);
		
		// The order matters. The center position is updated first because loadNewAppDrawable reads
		// it. addNewApp reads the border fields before shiftDisplay reassigns them. The counter is
		// reset last, so _stepCounter stays within -5..5 and is 0 after every full shift.
		if (Math.abs(_stepCounter) >= CAROUSEL_FULL_ICONS) {
			nextAdapterCenterPosition(_left);
			addNewApp(_left);
			shiftDisplay(_left);
			resetStepCounter();
		}

		if (_stepCounter == 0) {
			fireItemUponCenterEvent();
		}
	}

	/** update the adapter current position, depends on the direction that _stepCounter moved. */
	private void nextAdapterCenterPosition(boolean toLeft) {
		// This wraps around: with 8 items, moving right from 7 gives 0 and moving left from 0
		// gives 7.
		if (!toLeft) {
			_centerItemInfoPosition ++;
			if(_centerItemInfoPosition >= _circularListAdapter.getCount()) {
				_centerItemInfoPosition = 0;
			}
		} else {
			_centerItemInfoPosition --;
			if(_centerItemInfoPosition < 0) {
				_centerItemInfoPosition = _circularListAdapter.getCount() -1;
			}
		}
	}
	
	/**
	 * The item views form a ring of _numberOfItems + 1. The border that just left the screen is
	 * reloaded with the item beyond the opposite border and parked at that entry point, to become
	 * the next _newApp.
	 */
	private void addNewApp(boolean _left) {
		if(_left) {
			_oldApp = _borderRight;
			loadNewAppDrawable(true, _oldApp);
			_oldApp.setX(_measures.newLeftEntryPositionX);
			_oldApp.setY(_measures.newLeftEntryPositionY);
		} else {
			_oldApp = _borderLeft;
			loadNewAppDrawable(false, _oldApp);
			_oldApp.setX(_measures.newRightEntryPositionX);
			_oldApp.setY(_measures.newRightEntryPositionY);
		}
	}
	
	/**
	 * Moving left, the old left border joins the middles, the last middle becomes the right
	 * border, the _newApp that grew in becomes the left border, and the recycled view becomes
	 * _newApp. Moving right mirrors this.
	 */
	private void shiftDisplay(boolean _left) {
		if(_left) {
			_borderRight = shiftMiddles(_left, _borderLeft);
			_borderLeft = _newApp;
			_newApp = _oldApp;
			_oldApp = null;
		} else {
			_borderLeft = shiftMiddles(_left, _borderRight);
			_borderRight = _newApp;
			_newApp = _oldApp;
			_oldApp = null;
		}
	}
	
	/**
	 * Example moving left: middles [A, B, C] with border L become [L, A, B], and C is returned as
	 * the new right border. Moving right: [A, B, C] with R become [B, C, R], and A is returned.
	 */
	private CarouselItemView shiftMiddles(boolean left, CarouselItemView borderView) {
		CarouselItemView outputView = null;
		final int listLastIndex = _middlesViewListSize - 1;
		if(left) {
			outputView =_middlesViewList.get(listLastIndex);
			for (int i = listLastIndex; i > 0; i--) {
				_middlesViewList.set(i , _middlesViewList.get(i -1));
			}
			_middlesViewList.set(0, borderView);
		} else { // right
			outputView = _middlesViewList.get(0);
			for (int i = 0; i < listLastIndex; i++) {
				_middlesViewList.set(i , _middlesViewList.get(i +1));
			}
			_middlesViewList.set(listLastIndex, borderView);
			
		}
		return outputView;
	}
	
	private void resetStepCounter() {
		_stepCounter = 0;
	}
	//endregion Carousel Control Requests
	
	// ---------------------------- Interface Implementations' ---------------------------
	//region @Override "ICarousel"
	/**Unused, overriding "setCarouselItemsInfo" */
	@Override		
	public void addItemView(ViewGroup container) {
		// Do nothing
	}
	
	/** Init secondary dividers (corners) and middles (items), set AppInfo, set findViewById references
	 * Called from carousel root in class "CarouselX".
	 * Set carousel to show correct number of icons depends on data.
	 * Check condition to animate opening carousel sequence. */
	@Override		
	public void setCarouselItemsInfo(CircularListAdapter circularListAdapter, int centerItemInfoPosition) {
		_circularListAdapter = circularListAdapter;
		_centerItemInfoPosition = centerItemInfoPosition;

		initCarouselItemViews();
		
		fireItemUponCenterEvent(); 	// Fired here for the initial center item, the event is posted
										// so a listener assigned right after this call still gets it.
		
	}
	
	// TODO: the notification appearance is a glitch when some to and for on selection app. do animate instead?
	private void initCarouselItemViews() {
		inflateCarouselLayout(getContext());
		// This must be set before assignViewReferences, which builds the middles list from it.
		_numberOfItems = figureShownIcons(); // pick number of icons to show, and only image in first layout (dont need also in predraw).
        // Five icons give 3 middles with center offset 1; three icons give 1 middle with offset 0.
        // Elsewhere, offset > 0 is what tells the full carousel from the partial one.
        _middlesViewListSize = (byte) (_numberOfItems - 2);
		_middlesViewListCenterOffset = (byte) ((_middlesViewListSize - 1) / 2); // index of the center view in the middles list.
		assignViewReferences();
		
		// Positions may fall outside 0..count-1 (center 0 gives -2 for the left border); they go
		// to the adapter as they are.
		ItemInfo borderLeftItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition - _numberOfItems / 2);
		_borderLeft.setItemView(borderLeftItemInfo, _notificationCounterEnabled, _notificationBelowTextEnabled);
		
		for (int i = 0; i < _middlesViewListSize; i++) {
			ItemInfo itemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition - _middlesViewListCenterOffset + i);
			_middlesViewList.get(i).setItemView(itemInfo, _notificationCounterEnabled, _notificationBelowTextEnabled);
		}
		
		ItemInfo borderRightItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition + _numberOfItems / 2);
		_borderRight.setItemView(borderRightItemInfo, _notificationCounterEnabled, _notificationBelowTextEnabled);
		
		_newApp.setVisibility(View.INVISIBLE); // TODO: consider if new app should be GONE
		
		if(!_notificationCounterEnabled) {
			_newApp.getTopView().setVisibility(View.GONE);
		}
		if(!_notificationBelowTextEnabled) {
			_newApp.getBottomView().setVisibility(View.GONE);
		}
		
		ItemInfo textItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
		_textCenter.setText(textItemInfo.getFormattedName());
		if(textItemInfo.getTextColor() != null) {
			_textCenter.setTextColor(textItemInfo.getTextColor());
		}
		if (!_notificationBelowTextEnabled) {
			_textCenter.setVisibility(View.VISIBLE);
        } else {// this is the notification center case
            _textCenter.setVisibility(View.GONE);
        }
		
		// The neighbour views are inflated in every case; with three icons they are hidden and are
		// not in the middles list.
		if(_numberOfItems == CAROUSEL_PARTIAL_ICONS) {
			findViewById(R.id.carousel_5_firstLeftApp).setVisibility(View.GONE);
			findViewById(R.id.carousel_5_firstRightApp).setVisibility(View.GONE);
		}

        if (_notificationBelowTextEnabled) {// this is the notification center case
            ImageView selectionMark = findViewById(R.id.carousel_5_selectionMark);
            selectionMark.setTranslationY(-CarouselX.CAROUSEL_BOTTOM_VIEW_HEIGHT);
        }
		
		// This reads _carouselBehavior, so setCarouselBehavior must be called before
		// setCarouselItemsInfo. The enableUpperText/enableLowerText flags are also read during
		// this init.
		makeCarouselViewsInvisibleForOpeningAnimation();

	}

    private void makeCarouselViewsInvisibleForOpeningAnimation() {
        boolean doAnimation = checkForOpeningAnimation();// views should be invisible waiting for the opening animation.
        if (!doAnimation) {
            return;
        }
		_borderLeft.setVisibility(View.INVISIBLE);

		for (int i = 0; i < _middlesViewListSize; i++) {
			_middlesViewList.get(i).setVisibility(View.INVISIBLE);
		}

		_borderRight.setVisibility(View.INVISIBLE);
        if (_textCenter.getVisibility() != View.GONE) {
            _textCenter.setVisibility(View.INVISIBLE);
        }
		// if hide this problem: the "_newApp" behind the "_borderLeft" view, and when user clicking faster then the opening animation, there is no animation to _newApp.
	}
	
	/** If data contain at least five applications - show full carousel,
	 * else if it contain three or four apps - partial carousel, 
	 * else throw exception (didn't handle this case) */
	private byte figureShownIcons() {
		// Five or more items show five icons, and 3 or 4 show three. Below 3 this throws, so the
		// rest of the class can assume a count of at least 3.
		int noItems = _circularListAdapter.getCount();
		if(noItems >= CAROUSEL_FULL_ICONS) {
			return CAROUSEL_FULL_ICONS;
		} else if (noItems >= CAROUSEL_PARTIAL_ICONS){
			return CAROUSEL_PARTIAL_ICONS;
		} else {
			// TODO Maybe convert case to FourCarousel
			throw new UnsupportedOperationException(
					"Carousel five support only 5 or 3 icons.");
		}
	}
	
	@Override
	public String toString() {
		String s =
				"0 New   X:" + _newApp.getX() + "  Y:" + _newApp.getY() + "\n" +
				"2 left  X:" + _borderLeft.getX() + "  Y:" + _borderLeft.getY() + "\n" +
				"1 left  X:" + getFirstLeftToCenter().getX() + " Y:" + getFirstLeftToCenter().getY() + "\n" +
				"Center  X:" + getCenter().getX() + " Y:" + getCenter().getY() + "\n" +
				"1 right X:" + getFirstRightToCenter().getX() + " Y:" + getFirstRightToCenter().getY() + "\n" +
				"2 right X:" + _borderRight.getX() + " Y:" + _borderRight.getY() + "\n" +
				"Center distance:" + _measures.centerDistance + "\n" +
				"Left entry  X:" + _measures.newLeftEntryPositionX + " Y:" + _measures.newLeftEntryPositionY + "\n" +
				"Right entry X:" + _measures.newRightEntryPositionX + " Y:" + _measures.newRightEntryPositionY + "\n" +
				"Border left to center distnace:" + _measures.triangularBase + "\n" +
				"0 New   SC:" + _newApp.getMainView().getScaleX() + "\n" +
				"2 left  SC:" + _borderLeft.getMainView().getScaleX() + "\n" +
				"1 left  SC:" + getFirstLeftToCenter().getMainView().getScaleX() + "\n" +
				"Center  SC:" + getCenter().getMainView().getScaleX() + "\n" +
				"1 right SC:" + getFirstRightToCenter().getMainView().getScaleX() + "\n" +
				"2 right SC:" + _borderRight.getMainView().getScaleX() + "\n";
		
		return s;
	}
	//endregion @Override "ICarousel"
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Measures come from the first layout only, because views are later moved with setX and
		// the slot geometry must stay fixed. setCarouselItemsInfo must run before the first
		// layout, since takeMeasures reads the view fields.
		if(_firstLayout)	{
			_firstLayout = false;
			_measures = new Measures();
			_measures.takeMeasures();
			initViewsScale();
		}
	}
	
	private void initViewsScale() {
		AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderLeft, functionScaleX(_borderLeft.getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
		for (int i = 0; i < _middlesViewList.size(); i++) {
			AnimationCommand.command(AnimationCommand.SCALE_ITEM, _middlesViewList.get(i), functionScaleX(_middlesViewList.get(i).getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
		}
		AnimationCommand.command(AnimationCommand.SCALE_ITEM, _borderRight, functionScaleX(_borderRight.getX()), CarouselX.NOTIFICATION_BUTTOM_TEXT_SIZE);
	}
	
	// Hit end of movement "stop" and then need to adjust to a centered position again
	// according to the stepCounter.
	@Override
	public void clientStopMove() {
		boolean isAnimationInProcess = getCarouselXReference().getIsAnimationInProcess();
		if(isAnimationInProcess) {
			Log.d("DBG", "clientStopMove:getCarouselXReference().getIsAnimationInProcess() = " 
					+ getCarouselXReference().getIsAnimationInProcess());
			return;
		}
		
		// |step| ≤ 2 snaps back to 0; a larger |step| completes the shift to ±5. For example, step
		// 3 takes 2 moves to the left and step -1 takes one move to the left.
		final byte middleStep = 2;
		final boolean moveLeft = figureResetMoveDirection(middleStep);
		Runnable moveRunnable = new Runnable() {
			@Override
			public void run() {
                // These posted moves call controlRequestMove directly, so they run even though
                // _blockClientRequest is set below.
                controlRequestMove(moveLeft);
			}
		};
		
		Runnable animateNewAppRunnable = new Runnable() {
			@Override
			public void run() {
				animateNewApp(true); // reset it scale NOTE: this will be good if we visible it when touch and invisible when stop :)
			}
		};
		
		// This blocks new client moves until unblockClientRunnable, queued after all the moves and
		// the _newApp reset, runs.
		_blockClientRequest = true;
		if (_stepCounter == 0) {
			post(animateNewAppRunnable);
		} else {
            int numberMoveSteps = figureToResetNumberMoveSteps(middleStep);
            for (int i = 0; i < numberMoveSteps; i++) { // adjust to central point
                post(moveRunnable);
            }
            post(animateNewAppRunnable);
        }

		Runnable unblockClientRunnable = new Runnable() {
			@Override
			public void run() {
				_blockClientRequest = false;
				if(_carouselBehavior.getEnableCloseIndication()) {
					animatingCloseIndication();
                }
			}
		};

        post(unblockClientRunnable); //Must be on queue after last move in initial carousel. by this order
        requestLayout(); //This must be on queue of thread after post that has _blockClientRequest = false as action. so it will adjust display.
	}

	/**
	 * true means move left (increment). Steps 1..2 and below -2 go right; steps -2..-1 and above 2
	 * go left. Step 0 returns true, but no move is posted for it.
	 */
	private boolean figureResetMoveDirection(byte middleStep) {
		boolean tempMoveLeft = true;
		if((_stepCounter > 0 && _stepCounter <= middleStep) ||
				(_stepCounter < -1 * middleStep)) {
			tempMoveLeft = false;
		} else if((_stepCounter < 0 && _stepCounter >= -1 * middleStep) ||
				(_stepCounter > middleStep)){
			tempMoveLeft = true;
		}
		return tempMoveLeft;
	}

	private int figureToResetNumberMoveSteps(byte middleStep) {
		int numberMoveSteps = 0;
		if(Math.abs(_stepCounter)  > middleStep) {
			numberMoveSteps = CAROUSEL_FULL_ICONS - Math.abs(_stepCounter);
		} else {
			numberMoveSteps = Math.abs(_stepCounter);
		}
		return numberMoveSteps;
	}
	
	@Override
	public void clientRequestSelection() {
		if(_blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
			Log.d("DBG", "clientRequestSelection:_blockClientRequest = " + _blockClientRequest);
			return;
		}
		_blockClientRequest = true;

		getCarouselXReference().setIsAnimationInProcess(true);
		
		setViewsZOrder();
		// With three icons the first-left and first-right getters return the borders, so the array
		// then holds each border twice. Index 2 is always the center.
		CarouselItemView[] itemViewArr = {_borderLeft, getFirstLeftToCenter(),
				getCenter(), getFirstRightToCenter(), _borderRight};
		ImageView selectionMark = findViewById(R.id.carousel_5_selectionMark);
		selectionMark.setVisibility(View.INVISIBLE); // must be before command, because of the switch in xml of visibility, when later change visibilty
		AnimationCommand.command(AnimationCommand.SCALE, selectionMark, CarouselX.ICON_SELECTION_SCALE_FACTOR);
		requestLayout();
		animatingSelectionWithBehavior(itemViewArr, selectionMark, _textCenter);
	}

	private void animatingSelectionWithBehavior(CarouselItemView[] itemViewArr, ImageView selectionMark, TextView textCenter) {
		ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
        CarouselBehavior.CarouselSelectionAnimationType itemAnimationType = centerItemInfo.getSelectionAnimationType();
        CarouselBehavior.CarouselSelectionAnimationType carouselAnimationType = _carouselBehavior.getSelectionAnimation();
        
        // An item's own selection type wins, and a null item type falls back to the carousel's.
        // transitionAnimation runs the same full animation. If neither gives a known type, the
        // final branch throws.
        boolean checkType = (itemAnimationType == null
        		&& carouselAnimationType ==
        		CarouselBehavior.CarouselSelectionAnimationType.fullAnimation) || //Should this also be like this, as it was suppose to be default value?
        		itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.fullAnimation;
        
        if (checkType) {
        	AnimatorSelection.animateSelectionFull(0, CAROUSEL_FULL_ICONS -1, itemViewArr, selectionMark, textCenter, this);
        } else if ((itemAnimationType == null &&
                carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation) ||
                itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.partialAnimation) {
            AnimatorSelection.animateSelectionMark(itemViewArr[2], selectionMark, this);
        } else if ((itemAnimationType == null &&
                carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation) ||
                itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.transitionAnimation) {
        	AnimatorSelection.animateSelectionFull(0, CAROUSEL_FULL_ICONS -1, itemViewArr, selectionMark, textCenter, this);
            // TODO add this case, may be the same as partial???
        } else if ((itemAnimationType == null &&
                carouselAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation) ||
                itemAnimationType == CarouselBehavior.CarouselSelectionAnimationType.noAnimation) {
            //Do nothing, just click and event
            AnimatorSelection.animateClick(itemViewArr[2], new Animator.AnimatorListener() {
			
				@Override
				public void onAnimationStart(Animator animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					fireSelectionEvent();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
        } else {
            throw new IllegalArgumentException("Fire selection event was not fire from carousel, please check why.");
        }
	}
	
	// ----------------------------Events ------------------------------
	@Override
	public void fireSelectionEvent() {
		// The in-process flag is cleared before the listeners run, but _blockClientRequest only
		// after them, so client requests stay blocked while listeners run.
		getCarouselXReference().setIsAnimationInProcess(false);

		//Carousel  callback implementation, one way is by onItemSelected or on on ItemClick
		//Note: In the future when more Callback will be added, we should consider other ways to implement the Callback methods. for example by Enum and switch statement
		if(_onItemSelectedListener != null) {
			ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
			_onItemSelectedListener.onItemSelected(centerItemInfo);
		}
		
		if(_onCarouselItemClickListener != null) {
			ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
			_onCarouselItemClickListener.onItemClick(_centerItemInfoPosition, centerItemInfo);
		}

        _blockClientRequest = false;
	}

	private void fireItemUponCenterEvent() {
		// The item is read when the event is raised, not when the posted runnable runs.
		final ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
		Runnable onItemUponCenterRunnable = new Runnable() {

			@Override
			public void run() {
				if(_onItemUponCenterListener != null) {
					try {
					// Listener exceptions are caught and printed, so they do not propagate out of
					// the posted runnable.
					_onItemUponCenterListener.onItemUponCenter(centerItemInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
		};
		if(_onItemUponCenterListener != null) {
			post(onItemUponCenterRunnable);
		}
		
		
	}
	
	@Override
	public void fireOpeningAnimationEndEvent() {
		Runnable onOpeningAnimationEndRunnable = new Runnable() {
            @Override
			public void run() {
				_onOpeningAnimationEndListener.onOpeningAnimationEnd();
        	}
        };
        
        if(_onOpeningAnimationEndListener != null) {
            post(onOpeningAnimationEndRunnable);
        }
		
	}
	// ---------------------------- Animate Indications ------------------------------	
	
	private View addCloseIndicationImage() {
		//TODO: The close image indication need to change according to the change is background, and also to change to amber if the there is current notification.
		//FIXME: when selection, the indicator is over it
		ImageView closeIndication = new ImageView(getContext());
		closeIndication.setImageResource(R.drawable.ic_close_app);
		closeIndication.setBackground(null);
		ViewGroup carouselLayout = findViewById(R.id.carousel_5_Layout);
		// The close indication is 25 x 25 px above the center item, with a 13 px bottom margin.
		LayoutParams params = new LayoutParams(AnimatorClose.INDICATION_ICON_SIZE, AnimatorClose.INDICATION_ICON_SIZE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ABOVE, R.id.carousel_5_centerApp);
		params.setMargins(0, 0, 0, AnimatorClose.INDICATION_ICON_BOTTOM_MARGIN);
		closeIndication.setLayoutParams(params);
		carouselLayout.addView(closeIndication);
		return closeIndication;
	}
	
	//---------------------------- Z Order ----------------------------
	
	private void setViewsZOrder() {
		_newApp.bringToFront();//FIXME: There can be some Overlap, the _newApp is coming before the _borderLeft in the Animation of recovery from touch
		_borderLeft.bringToFront();
		_borderRight.bringToFront();
		
		getFirstLeftToCenter().bringToFront();
		getFirstRightToCenter().bringToFront();
		
		getCenter().bringToFront();
	}
	//---------------------------- Check For MagicTouch  ------------------------------	
	
	@Override
	public boolean onAdjustTouch(View v, MotionEvent event) {
		// setTouchBarWidth must be called before touch events are routed here.
		if(_adjustTouch == null) {
        	throw new IllegalArgumentException("Have to set carousel touch bar width in pixels.");
		}
		return _adjustTouch.onTouch(v, event);
	}
	
	@Override
	public void setTouchBarWidth(int touchCarouselWidth) {
		if(_adjustTouch == null) {
        	_adjustTouch = new AdjustTouch();
		}
		_adjustTouch.setTouchBarWidth(touchCarouselWidth);
	}
	
	/**
	 * Turns horizontal finger movement into client move requests, and the finger lift into a stop
	 * adjustment.
	 */
	private final class AdjustTouch {
		private static final int UP_EVENT_DELAY = 50;
		private int touchBarWidth = -1;
		private float totalCarouselDistance;
		private float lastTouchX;
		
		void setTouchBarWidth(int touchCarouselWidth) {
			touchBarWidth = touchCarouselWidth;
		}
		
		boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int times = 0;
				float distance = event.getX() - lastTouchX;
				lastTouchX = event.getX();
				float distancePercentage = Math.abs(distance) / touchBarWidth;

				// Make a move on carousel
				totalCarouselDistance += (CAROUSEL_FULL_CYCLE)
						* distancePercentage;
				if (totalCarouselDistance >= 1) {
					times = (int) totalCarouselDistance;
					totalCarouselDistance -= times;
				}

				if ((distance >= 0) && (times > 0)) {
					clientRequestMove(true, times);
				} else if ((distance < 0) && (times > 0)) {
					clientRequestMove(false, times);
				}

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Runnable stopMoveRunnable = new Runnable() {
					
					@Override
					public void run() {
						CarouselFive.this.clientStopMove();
						totalCarouselDistance = 0;
					}
				};
				
				// The stop adjustment runs 50 ms after the finger lifts, and only then is the
				// carried fraction cleared.
				postDelayed(stopMoveRunnable, UP_EVENT_DELAY);
			}

			return true;
		}
	}
	
	//---------------------------- Getters ----------------------------
	
	/** Return border or middle view depends on number of items. */
	private CarouselItemView getFirstLeftToCenter() {
		if(_middlesViewListCenterOffset > 0) { // this is the case that _numberOfItems == CAROUSEL_FULL_ICONS
			return _middlesViewList.get(_middlesViewListCenterOffset - 1);
		} else {
			return _borderLeft;
		}
	}

	private CarouselItemView getCenter() {
		return _middlesViewList.get(_middlesViewListCenterOffset);
	}

	private CarouselItemView getFirstRightToCenter() {
		if(_middlesViewListCenterOffset > 0) { // this is the case that _numberOfItems == CAROUSEL_FULL_ICONS
			return _middlesViewList.get(_middlesViewListCenterOffset + 1);
		} else {
			return _borderRight;
		}
	}
	
	//---------------------------- Carousel  Implementation ----------------------------
	@Override
	public int getSelectedItemPos() {
		return _centerItemInfoPosition;
	}
	@Override
	public ItemInfo getSelectedItem() {
		return (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
	}

	@Override
	public String getSelectedIName() {
		ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
		return centerItemInfo.getName();
	}

	@Override
	public ItemInfo[] getCurrentlyShownItems() {
		// Returns every adapter item, not just the ones on screen.
		return _circularListAdapter.getItemsListAsArray();
	}

    @Override
    public void setOnItemSelectedListener(CarouselX.OnItemSelectedListener onItemSelectedListener) {
        _onItemSelectedListener = onItemSelectedListener;
    }
    
    @Override
    public void setOnItemUponCenterListener(OnItemUponCenterListener onItemUponCenterListener) {
    	_onItemUponCenterListener = onItemUponCenterListener;		
	}
    
    @Override
    public void setOnOpeningAnimationEndListener(
    		OnOpeningAnimationEndListener onOpeningAnimationEndListener) {
    	_onOpeningAnimationEndListener = onOpeningAnimationEndListener;		
	}

	// // ---------------------------- Drawing Options Logic Control ---------------------------
	@Override
	public void enableUpperText(boolean enable) {
		_notificationCounterEnabled = enable;

	}
	
	@Override
	public void enableLowerText(boolean enable) {
		_notificationBelowTextEnabled = enable;
	}

	@Override
	public void setOnCarouselItemClickListener(
			OnCarouselItemClickListener onCarouselItemClickListener) {
		_onCarouselItemClickListener = onCarouselItemClickListener;
		
	}

	@Override
	public void clientRequestLeap(final boolean _left) {
		if(_blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
			Log.d("DBG", "clientRequestLeap:_blockClientRequest = " + _blockClientRequest);
			return;
		}
		
		Runnable disableAnimationInProcessRunnable = new Runnable() {
			@Override
			public void run() {
				getCarouselXReference().setIsAnimationInProcess(false);
				if((_carouselBehavior.getEnableCloseIndication())) {
					animatingCloseIndication();
                }
			}
		};
		
		Runnable moveRunnable = new Runnable() {
			@Override
			public void run() {
				controlRequestMove(_left);
			}
		};

		getCarouselXReference().setIsAnimationInProcess(true);
		
		// Five moves 25 ms apart (0 to 100 ms) make one full shift. They call controlRequestMove
		// directly, so the in-process flag set above blocks other client requests but not these
		// moves.
		for (int i = 0; i < CAROUSEL_FULL_ICONS; i++) {
			postDelayed(moveRunnable, i * CAROUSEL_LEAP_FRAME_DELAY);
		}
		
        // release the animation lock right after the last leap frame
		postDelayed(disableAnimationInProcessRunnable,
				((CAROUSEL_FULL_ICONS - 1) * CAROUSEL_LEAP_FRAME_DELAY) + 1);

	}
	

	@Override
	public void setCarouselBehavior(CarouselBehavior carouselBehavior) {
		_carouselBehavior = carouselBehavior;
	}
	
	@Override
	public CarouselBehavior getCarouselBehavior() {
		return _carouselBehavior;
	}

	@Override
	public void clientRequestRemoveItem(final CarouselX carouselX) {
		if(_blockClientRequest || getCarouselXReference().getIsAnimationInProcess()) {
			Log.d("DBG", "clientRequestRemoveItem:_blockClientRequest = " + _blockClientRequest);
			return;
		}
		_blockClientRequest = true;
		carouselX.setIsAnimationInProcess(true);
		carouselX.setRemoveItemInfoPosition(_centerItemInfoPosition); //Because it takes time the actual removal process, we are marking in the carouselX what we want to remove.
		
		ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
		final CarouselBehavior.CarouselItemCloseAnimationType itemAnimationType = centerItemInfo.getItemCloseAnimationType();
        final CarouselBehavior.CarouselItemCloseAnimationType carouselAnimationType = _carouselBehavior.getItemCloseAnimation();
		// A non-null item close type wins: fullAnimation animates, and any other value removes
		// without animation. With a null item type, a null or noAnimation carousel type also
		// removes directly.
		if( itemAnimationType != null) {
			if(itemAnimationType == CarouselBehavior.CarouselItemCloseAnimationType.fullAnimation) {
				animatingClose(carouselX);
			} else {
                carouselX.removeItemInfoAndReload(_centerItemInfoPosition);
            }
		} else if (carouselAnimationType != null && carouselAnimationType != CarouselBehavior.CarouselItemCloseAnimationType.noAnimation) {
			animatingClose(carouselX);
		} else {
			carouselX.removeItemInfoAndReload(_centerItemInfoPosition);
        }
	}

    private void animatingClose(final CarouselX carouselX) {
    	//A client may click on the _newApp while the reflection till the carouselX comes in, and as a result the item that will be show at the middle is not the one that was before.
    	_newApp.setVisibility(View.INVISIBLE);
		// _newApp is preloaded with the item beyond the right border (center + 3 with five icons,
		// center + 2 with three) at the right entry point. The text tag holds the next center's
		// name (center + 1).
		loadNewAppDrawable(false, _newApp);
		_newApp.setX(_measures.newRightEntryPositionX);
		ItemInfo textItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition  + 1);
		_textCenter.setTag(R.id.textCenter_nextApplicationText, textItemInfo.getFormattedName());

		Map<String, CarouselItemView> itemViewList = new HashMap<String, CarouselItemView>(6);
		itemViewList.put(MAP_CENTER, getCenter());
		itemViewList.put(MAP_FIRST_RIGHT, getFirstRightToCenter());// with CAROUSEL_PARTIAL_ICONS this is the right border
		itemViewList.put(MAP_BORDER_RIGHT, _borderRight);
		itemViewList.put(MAP_BORDER_LEFT, _borderLeft);
		itemViewList.put(MAP_FIRST_LEFT, getFirstLeftToCenter());
		itemViewList.put(MAP_NEW_APP, _newApp);

		setViewsZOrder();

		startCloseAnimationSequence(_textCenter, itemViewList, carouselX);
	}
	
	private void startCloseAnimationSequence(View textCenter, Map<String,CarouselItemView> itemViewList, CarouselX carouselX) {
		int items = _circularListAdapter.getCount();
		AnimatorClose animatorClose = new AnimatorClose();
		// Counts below 3 throw; figureShownIcons already rejects those at init.
		if(items > 5) {
			animatorClose.startCloseAnimationMoreThenFiveSequence(textCenter, itemViewList, carouselX);
		} else if(items == 5) {
			animatorClose.startCloseAnimationFiveSequence(textCenter, itemViewList, carouselX);
		} else if(items == 4) {
			animatorClose.startCloseAnimationFourSequence(textCenter, itemViewList, carouselX);
		} else if(items == 3) {
			animatorClose.startCloseAnimationThreeSequence(textCenter, itemViewList, carouselX);
		} else {	
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {// Preparing views for animations in dispatch draw makes sure we will have the correct w/h,
		// otherwise "getWidth" may return 0 for views with "wrap-view" in xml, and this will result to exception in the move animation
		super.dispatchDraw(canvas);
	    if (_firstDispatchDraw) {
	        _firstDispatchDraw = false;
			animatingOpen();
            // Client requests become possible only after the first draw. During the opening
            // animation the in-process flag still blocks them.
            _blockClientRequest = false;
	    }
	}
	
    private boolean checkForOpeningAnimation() {
		boolean doFlag = true;
        if (_carouselBehavior.getOpeningAnimationType() == CarouselBehavior.CarouselOpeningAnimationType.noAnimation) {
            doFlag = false;
        }
		return doFlag;
	}
	
	private void animatingOpen() {
		// With no opening animation the end event still fires, so listeners always receive it.
		if(!checkForOpeningAnimation()) {
			fireOpeningAnimationEndEvent();
			return;
		}
		getCarouselXReference().setIsAnimationInProcess(true);
		
		View inverseIconView = null;
		// The inverse icon is added only for the menu opening type when the upper counter is
		// disabled.
		if(_carouselBehavior.getOpeningAnimationType() == CarouselBehavior.CarouselOpeningAnimationType.menu &&
				!_notificationCounterEnabled) {
			inverseIconView = addInverseIconImage();
		}
		setViewsZOrder();
		
		Map<String, CarouselItemView> itemViewList = new HashMap<String, CarouselItemView>(5);
		itemViewList.put(MAP_CENTER, getCenter());
		itemViewList.put(MAP_BORDER_RIGHT, _borderRight);
		itemViewList.put(MAP_BORDER_LEFT, _borderLeft);
		// Neighbour entries are added only with five icons; with three they would be the borders
		// already in the map.
		if(_middlesViewListCenterOffset > 0) {
			itemViewList.put(MAP_FIRST_RIGHT, getFirstRightToCenter());
			itemViewList.put(MAP_FIRST_LEFT, getFirstLeftToCenter());
		}
	
		AnimatorOpen animatorOpen = new AnimatorOpen();
		animatorOpen.startOpenAnimationFiveSequence(itemViewList, inverseIconView, _textCenter, this);		
	}

	private View addInverseIconImage() {
		ImageView inverseIcon = loadInverseIconImageView();
		ViewGroup carouselLayout = findViewById(R.id.carousel_5_Layout);
		// The inverse icon is 120 x 120 px above the center item, with a 13 px bottom margin.
		LayoutParams params = new LayoutParams(CarouselX.CAROUSEL_MAX_ICONS_SIZE, CarouselX.CAROUSEL_MAX_ICONS_SIZE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ABOVE, R.id.carousel_5_centerApp);
		params.setMargins(0, 0, 0, AnimatorOpen.INVERSE_ICON_BOTTOM_MARGIN);
		inverseIcon.setLayoutParams(params);
		carouselLayout.addView(inverseIcon);
		return inverseIcon;
	}
	
	private ImageView loadInverseIconImageView() {
		ImageView inverseIcon = new ImageView(getContext());
		ItemInfo centerItemInfo = (ItemInfo) _circularListAdapter.getItem(_centerItemInfoPosition);
		Drawable inverseItemInfoDrawable = centerItemInfo.getInverseDrawable(); 
		if (inverseItemInfoDrawable == null) {
			inverseIcon.setImageDrawable(centerItemInfo.getDrawable());
		} else {
			inverseIcon.setImageDrawable(inverseItemInfoDrawable);
		}
		inverseIcon.setBackground(null);
		return inverseIcon;
	}
	
	@Override
	public final CarouselX getCarouselXReference() {
		// setCarouselXReference must be called before any client request or animation. The weak
		// reference does not keep CarouselX alive, and get() returns null once it has been
		// collected.
		return _carouselXReference.get();
	}

	@Override
	public void setCarouselXReference(CarouselX carouselReference) {
		_carouselXReference = new WeakReference<CarouselX>(carouselReference);
	}
	
	// TODO: Implement
	@Override
	public void onReduce(boolean isNewState) {

	}

	private void animatingCloseIndication() {
		// The first-stop flag is cleared here, so the indication is shown once per flag; each time
		// it passes, a new image view is added.
		if(getCarouselXReference().getFirstUserStopMove() && !ItemInfo.NOTIF_CENTER_STUB_NAME.equals(getSelectedIName())) { //TODO: the special name case should change to the case of "black center"
			getCarouselXReference().setFirstUserStopMove(false);
			View closeIndicationView = addCloseIndicationImage();
			AnimatorClose animatorClose = new AnimatorClose();
			animatorClose.startCloseIndicationSequence(closeIndicationView);
		}
	}
}
