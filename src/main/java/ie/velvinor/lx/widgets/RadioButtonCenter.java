package ie.velvinor.lx.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A radio button used as a tab: no radio circle, the icon centred above the label.
 */
public class RadioButtonCenter extends RadioButton {

	public RadioButtonCenter(Context context, Drawable icon, String label) {
		super(context);
		// Null removes the radio circle.
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		setText(label);
	}

	/**
	 * Replaces the icon, e.g. with the on or off icon of the tab.
	 */
	public void setRadioButtonDrawable(int resId) {
		// Keeps the icon on top; 0 on the other sides means no drawable there.
		setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}
}
