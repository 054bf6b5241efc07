/*
 * Static helpers for Android activities: switching the app locale, loading the saved user profile
 * from the default shared preferences into the User instance, and handling the dialog that names a
 * new neighbourhood. loadUserFromPreferences needs User.newUser to have run first, and the
 * neighbourhood handler needs Validator.newValidator. Both use getters that return null before
 * those calls.
 */
package be.renvotro.lomap2.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import be.renvotro.lomap2.R;

import java.util.Locale;

/**
 * Class storing different useful utilities
 * 
 * 
 */
public class Utils {

    /**
     * Builds a fresh Configuration holding only the locale and applies it to the base context's
     * resources with the current display metrics. It then calls onConfigurationChanged so the
     * activity can refresh. It also changes the JVM default locale.
     */
    public static void setLang(Activity activity, String lan) {
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources()
                .updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        activity.onConfigurationChanged(config);
    }

    public static void loadUserFromPreferences(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        User user = User.getUser();
        String name = mPrefs.getString("user_name", "*");
        int birthyear = mPrefs.getInt("user_birthyear", -1);
        int gender = mPrefs.getInt("user_gender", -1);
        String home = mPrefs.getString("user_home", "");
        String password = mPrefs.getString("user_password", "");

        // All five values must be present and non-empty. A missing name defaults to "*", which
        // passes its length check, so the other four decide. Any failure calls logout, which
        // clears the in-memory profile.
        if ((name.length() > 0) && (birthyear != -1) && (gender != -1) && (home.length() > 0)
                && (password.length() > 0)) {
            // a valid user is found;
            user.setName(name);
            user.setBirthyear(birthyear);
            user.setGender(gender);
            user.setHome(home);
            user.setPassword(password);
            user.setRegistered(true);
        } else {
            user.logout();
        }
    }

    /**
     * Stores the language with commit, which writes synchronously, and then sets the locale on the
     * activity's current configuration rather than on a fresh one.
     */
    private void setLanguage(String langStr, Activity activity) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString("language", langStr);
        edit.commit();
        Configuration config = activity.getResources().getConfiguration();
        Locale locale = new Locale(langStr);
        Locale.setDefault(locale);
        config.locale = locale;
        activity.getResources().updateConfiguration(config, null);
    }

    public static void onNewNeighbourhoodButtonClicked(Context c, Dialog dialog, DataStore mDataStore) {

        EditText nameField = (EditText) dialog.findViewById(R.id.dneighbourhood_namefield);
        String name = nameField.getText().toString();
        // An empty name and a name that fails validation get different toasts, and in both cases
        // the dialog stays open.
        if (name != null && name.length() > 0) {
            if (setNewNeighbourhood(name, dialog, mDataStore)) {
                Toast.makeText(c, c.getString(R.string.alert_new_neighbourhood) + " " + name, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(c, c.getString(R.string.error_invalid_neighbourhood_data), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(c, c.getString(R.string.error_no_neighbourhood_name), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only a name that validatePlaceName accepts (letters, digits, spaces, underscores, hyphens)
     * is stored. The dialog is dismissed only then, and may be null.
     */
    private static boolean setNewNeighbourhood(String neighbourhoodName, Dialog dialog, DataStore mDataStore) {

        Validator validator = Validator.getValidator();
        if (validator.validatePlaceName(neighbourhoodName)) {
            mDataStore.setCurrentNeighbourhood(neighbourhoodName);
            if (dialog != null) {
                dialog.dismiss();
            }
            return true;
        } else {
            return false;
        }
    }
}
