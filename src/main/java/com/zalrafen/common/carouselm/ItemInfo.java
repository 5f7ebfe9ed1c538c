package com.zalrafen.common.carouselm;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A data class that contains the information to show on the carousels item
 */
public class ItemInfo
{
    public static final String EMPTY_ITEM_NAME = "NO ITEMS";
    public static final String NOTIFICATION_BELOW_TEXT_WITHOUT = "";
    public static final String NOTIF_CENTER_STUB_NAME = "Notification Center";

    Drawable _drawable;
    /**
     * 0 means no resource id; Carousel then uses the Drawable instead.
     */
    private int drawableResourceId;
    private String _name;
    private String _packageName;
    private String _itemUpperText = null;
    private Drawable _inverseDrawable;
    private Object _tag;
    private CarouselBehavior.CarouselSelectionAnimationType _carouselAnimationType = null;
    private CarouselBehavior.CarouselItemCloseAnimationType _itemCloseAnimationType = null;
    private boolean _isUpperCase = false;
    /**
     * Derived from _name by setName using the current upper-case flag; always go through setName
     * so the two stay in step.
     */
    private String _formattedName;
    /**
     * Never null after construction: every constructor sets the default and setTextColor falls
     * back to it on null. Carousel unboxes it into an int.
     */
    private Integer mTextColor;
    /**
     * Instance field initializers run before any constructor body, so the constructors can already
     * copy this value.
     */
    private int defaultColor = Color.parseColor("#00AF00");

    /**
     * Constructor that receives the name and Drawable to use for this item.
     *
     * @param itemName     - The item's name
     * @param itemDrawable - The item's Drawable
     */
    public ItemInfo(String itemName, Drawable itemDrawable)
    {
        _drawable = itemDrawable;
        setName(itemName);
        mTextColor = defaultColor;
    }

    /**
     * Constructor that receives the package name, name and Drawable to use for this item.
     *
     * @param packageName - The packageName the item is derived from
     * @param itemName    - The item's name
     * @param bmp         - The item's icon Drawable
     */
    public ItemInfo(String packageName, String itemName, Drawable bmp)
    {
        //create ItemInfo
        _packageName = packageName;
        _drawable = bmp;
        setName(itemName);
        mTextColor = defaultColor;
    }

    /**
     * Constructor that receives the name, Drawable and tag to use for this item.
     *
     * @param itemName     - The item's name
     * @param itemDrawable - The item's Drawable
     * @param tag          - A generic object
     */
    public ItemInfo(String itemName, Drawable itemDrawable, Object tag)
    {
        _drawable = itemDrawable;
        _tag = tag;
        setName(itemName);
        mTextColor = defaultColor;
    }

    /**
     * Constructor that receives the name and Drawable ResourceID to use for this item.
     *
     * @param itemName           - The item's name
     * @param drawableResourceId - The item's DrawableResource Id
     */
    public ItemInfo(String itemName, int drawableResourceId)
    {
        this.drawableResourceId = drawableResourceId;
        setName(itemName);
        mTextColor = defaultColor;
    }

    public ItemInfo(String itemName, int drawableResourceId, Object tag)
    {
        this.drawableResourceId = drawableResourceId;
        _tag = tag;
        setName(itemName);
        mTextColor = defaultColor;
    }

    /**
     * Recomputes the formatted name from the stored raw name, so calling this before or after
     * setName gives the same result.
     */
    public ItemInfo setIsMainTextIsUpperCase(boolean isAllCaps)
    {
        _isUpperCase = isAllCaps;

        //update formated name
        setName(_name);

        return this;
    }
    public Drawable getDrawable()
    {
        return _drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        _drawable = drawable;
    }

    public final ItemInfo setTag(Object tag)
    {
        _tag = tag;

        return this;
    }

    public final Object getTag()
    {
        return _tag;
    }

    public final String getName()
    {
        return _name;
    }

    public final String getPackageName()
    {
        return _packageName;
    }

    /**
     * Constructors call this while the upper-case flag is still false, so at first the formatted
     * name equals the raw name.
     */
    public final ItemInfo setName(String name)
    {
        _name = name;

        _formattedName = formatedName(name);

        return this;
    }

    public final int getDrawableResourceId()
    {
        return drawableResourceId;
    }

    public final ItemInfo setDrawableResourceId(int drawableResourceId)
    {
        this.drawableResourceId = drawableResourceId;

        return this;
    }

    public String getUpperText()
    {
        return _itemUpperText;
    }

    public ItemInfo setUpperText(String _itemUpperText)
    {
        this._itemUpperText = _itemUpperText;
        return this;
    }

    public CarouselBehavior.CarouselSelectionAnimationType getSelectionAnimationType()
    {
        return _carouselAnimationType;
    }

    public ItemInfo setItemCloseAnimationType(CarouselBehavior.CarouselItemCloseAnimationType itemCloseAnimationType)
    {
        _itemCloseAnimationType = itemCloseAnimationType;

        return this;
    }

    public CarouselBehavior.CarouselItemCloseAnimationType getItemCloseAnimationType()
    {
        return _itemCloseAnimationType;
    }

    public ItemInfo setSelectionAnimationType(CarouselBehavior.CarouselSelectionAnimationType itemSelectionAnimationType)
    {
        _carouselAnimationType = itemSelectionAnimationType;
        return this;
    }

    public Drawable getInverseDrawable()
    {
        return _inverseDrawable;
    }

    public ItemInfo setInverseDrawable(Drawable inverse)
    {
        _inverseDrawable = inverse;
        return this;
    }

    private String formatedName(String name)
    {
        String formatedName = name;

        if (_isUpperCase)
        {
            formatedName = convertItemInfoNameToUpperCase(name);
        }

        return formatedName;
    }

    /**
     * A null or empty name gives "" here. Without upper-casing, a null name stays null in
     * _formattedName. The result follows the device's default locale.
     */
    private String convertItemInfoNameToUpperCase(String name)
    {
        String formatedName = "";
        if (name != null && !name.isEmpty())
        {
            formatedName = name.toUpperCase(Locale.getDefault());
        }
        return formatedName;
    }

    public String getFormattedName()
    {
        return _formattedName;
    }

    /**
     * Passing null restores the default color.
     */
    public ItemInfo setTextColor(Integer textColor)
    {
        mTextColor = textColor;
        if (mTextColor == null)
        {
            mTextColor = defaultColor;
        }

        return this;
    }

    public Integer getTextColor()
    {
        return mTextColor;
    }
}
