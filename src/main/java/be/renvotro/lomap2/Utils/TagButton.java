/*
 * A toggle button whose getTagString returns the view tag cast to String, so the tag must be a
 * String or null, or the cast throws.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TagButton extends ToggleButton {

    public TagButton(Context context) {
	super(context);
    }

    public TagButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /*
     * Button tag getter
     */

    public String getTagString() {
	return (String) this.getTag();
    }

}
