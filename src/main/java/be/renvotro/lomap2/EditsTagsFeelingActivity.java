package be.renvotro.lomap2;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/*
 * Displays the feeling tags selected for the image
 * Allows to change feeling tags selected
 */
public class EditsTagsFeelingActivity extends MySherlockActivity {

	/**
	 ** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
		// No layout is set. The screen only carries the action bar with its Help item.
		super.onCreate(savedInstanceState); // call superclass
	}


 
	/*
	 * Create menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		Log.e("FEELING","MENU");
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Help").setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/* 
	 * Called when an options menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the Help item, which shows the same info text as the context tags screen.
		switch (item.getItemId()) {
		case 0: // Info
			openInfoDialogue(R.string.title_info_edit_tags, R.string.info_tags_feeling);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


} // eof class EditsTagsFeelingActivity
