/*
 * Maps each place category to three drawable resource ids: a filter icon, a map pin and a detail
 * image.
 */
package ie.velvinor.lx.model;

import ie.velvinor.lx.R;

public enum CategoryDrawableEnum
{
	/**
	 * Arguments follow the constructor order: filter drawable, pin drawable, detail drawable.
	 */
	Culture(R.drawable.filter_cult, R.drawable.pin_cult, R.drawable.culture), Emergency(R.drawable.filter_emer, R.drawable.pin_emer, R.drawable.emergency), Food(
			R.drawable.filter_food, R.drawable.pin_food, R.drawable.food), Bar(R.drawable.filter_bar, R.drawable.pin_bar, R.drawable.bar), Shopping(
			R.drawable.filter_shop, R.drawable.pin_shop, R.drawable.shopping), Transport(R.drawable.filter_tran, R.drawable.pin_tran, R.drawable.transport), Sport(
			R.drawable.filter_spor, R.drawable.pin_spor, R.drawable.sport), Properties(R.drawable.filter_prop, R.drawable.pin_prop, R.drawable.property);
			
	public int drawableId;
	public int pinDrawableId;
	public int detailDrawableId;

	CategoryDrawableEnum(int drawableId, int pinDrawableId, int detailDrawableId)
	{
		this.drawableId = drawableId;
		this.pinDrawableId = pinDrawableId;
		this.detailDrawableId = detailDrawableId;
	}

	/**
	 * A constant declared without arguments would leave all three ids at 0.
	 */
	CategoryDrawableEnum()
	{
	}

}
