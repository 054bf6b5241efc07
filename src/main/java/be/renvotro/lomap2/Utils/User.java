/*
 * Keeps the signed-in user's profile in one process-wide instance. newUser creates it with a
 * Context on its first call and returns the same instance afterwards; getUser only returns it, so
 * it gives null until newUser has run. The Context is used only to turn the gender code into a
 * localized string. logout resets every field to the values the field initializers give.
 */
package be.renvotro.lomap2.Utils;

import android.content.Context;

import be.renvotro.lomap2.R;

/**
 * Class storing user data
 * 
 * 
 */
public class User {

    private static User ref;

    private String name = "";
    private int birthyear = 0;
    /**
     * logout restores this same 2.
     */
    private int gender = 2;
    private String home = "";
    private String password = "";
    private boolean reg = false;
    Context mContext = null;

    private User(Context context) {
        mContext = context;
    }

    public static User getUser() {
        return ref;
    }

    /**
     * Synchronized so two first calls cannot create two instances. The context passed to any later
     * call is ignored.
     */
    public static synchronized User newUser(Context context) {

        if (ref == null)
            ref = new User(context);

        return ref;

    }

    private String getResourceString(int id) {
        return mContext.getString(id);
    }

    public void setName(String nameStr) {
        name = nameStr;
    }

    public String getName() {
        return name;
    }

    public void setBirthyear(int birthyearInt) {
        birthyear = birthyearInt;
    }

    public int getBirthyear() {
        return birthyear;
    }

    public void setGender(int genderInt) {
        gender = genderInt;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Only Constants.GENDER_FEMALE and GENDER_MALE get their own text; any other code gets the
     * not-defined string. Needs the Context given to newUser to be non-null.
     */
    public String getGenderString() {
        String resourceString;
        switch (gender) {
        case Constants.GENDER_FEMALE:
            resourceString = getResourceString(R.string.gender_female);
            break;
        case Constants.GENDER_MALE:
            resourceString = getResourceString(R.string.gender_male);
            break;
        default:
            resourceString = getResourceString(R.string.gender_notdefined);
            break;
        }
        return resourceString;
    }

    public void setHome(String homeStr) {
        home = homeStr;
    }

    public String getHome() {
        return home;
    }

    public void setPassword(String passwordStr) {
        password = passwordStr;
    }

    public String getPassword() {
        return password;
    }

    public void update(String nameStr, int birthyearInt, int genderInt, String homeStr, String passwordStr) {

        name = nameStr;
        birthyear = birthyearInt;
        gender = genderInt;
        home = homeStr;
        password = passwordStr;
    }

    public void setRegistered(boolean value) {
        reg = value;
    }

    public boolean isRegistered() {
        return reg;
    }

    public void logout() {
        name = "";
        birthyear = 0;
        gender = 2;
        home = "";
        password = "";
        reg = false;

    }

}
