/*
 * A toggle button that also carries a Constants.MoodType value; the mood stays null until setMood
 * is called, so callers must set it before reading it back.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class MoodButton extends ToggleButton {

    private Constants.MoodType mood;

    public MoodButton(Context context) {
	super(context);
    }

    public MoodButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /*
     * Button mood setters/getters
     */

    public void setMood(Constants.MoodType newmood) {
	mood = newmood;
    }

    public Constants.MoodType getMood() {
	return mood;
    }
}
