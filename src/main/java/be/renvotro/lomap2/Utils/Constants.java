/*
 * Gathers the fixed names and numbers the app shares: the database name and schema version,
 * numeric action, error and success codes, table and column names that DBHelper builds its SQL
 * from, pixel sizes, tag strings, and enums for moods, web actions, scenes and kinds of update.
 * All fields are static final, so callers read them directly or through a static import, as
 * DBHelper does. Nothing here holds state or needs calls in any order.
 */
package be.renvotro.lomap2.Utils;

/**
 * Provides constants used in the rest of the program
 */
public class Constants
{
    public static final String DATABASE_NAME        = "lomap_db";
    /**
     * SQLiteOpenHelper calls onUpgrade when it is opened with a version higher than the one stored
     * in the file. DBHelper's onUpgrade drops every table, so raising this number loses all stored
     * rows.
     */
    public static final int DATABASE_VERSION        = 3;

    /**
     * Action codes step by ten, which leaves room between them.
     */
    public static final int ACTION_UNKNOWN          = 0;
    public static final int ACTION_REGISTER         = 10;
    public static final int ACTION_LOGIN            = 20;
    public static final int ACTION_UPLOADIMAGE      = 30;
    public static final int ACTION_UPLOADZIP        = 40;

    /**
     * Error codes sit in the 100s, and related cases share a decade, for example 120 to 122 and
     * 130 to 132. ERROR_UNKNOWN has the value 0, as do ACTION_UNKNOWN and STATUS_ERROR, so a bare
     * 0 does not show which set it belongs to.
     */
    public static final int ERROR_UNKNOWN           = 0;
    public static final int ERROR_NOT_VALID         = 100;
    public static final int ERROR_NAME_IN_USE       = 110;
    public static final int ERROR_NOT_REGISTERED    = 120;
    public static final int ERROR_WRONG_PASSWORD    = 121;
    public static final int ERROR_PROJECT_INACTIVE  = 122;
    public static final int ERROR_FILE_IO           = 130;
    public static final int ERROR_FILE_TOO_LARGE    = 131;
    public static final int ERROR_FILE_MISSING      = 132;
    public static final int ERROR_INVALID_RESPONSE  = 140;
    public static final int ERROR_DATABASE          = 150;
    public static final int ERROR_DATABASE_UNAVAILABLE = 151;

    public static final int ERROR_UNRECOGNISED_INPUT = 170;

    /**
     * Success codes sit in the 200s, and each one's tens digit matches its action code: 10, 20 and
     * 30 become 210, 220 and 230.
     */
    public static final int OK_REGISTERED           = 210;
    public static final int OK_LOGGED_IN            = 220;
    public static final int OK_UPLOADED             = 230;

    /**
     * These share the 200s with the success codes but use 200 to 202, so they do not collide with
     * 210, 220 or 230.
     */
    public static final int CHANGE_GPS              = 200;
    public static final int CHANGE_WEB              = 201;
    public static final int LOGOUT                  = 202;

    /**
     * This is the integer autoincrement primary key column in all three tables that DBHelper
     * creates.
     */
    public static final String KEY_ID               = "id";

    /**
     * SQLite autoincrement row ids are positive, so -1 can never match a stored row.
     */
    public static final int ID_UNDEFINED            = -1;

    public static final String USER_TABLE           = "users";
    public static final String USER_NAME            = "name";
    public static final String USER_AGE             = "age";
    public static final String USER_SEX             = "sex";
    public static final String USER_HOME            = "home";

    public static final int GENDER_FEMALE           = 0;
    public static final int GENDER_MALE             = 1;
    public static final int GENDER_GROUP            = 2;


    public static final String NEIGHBOURHOOD_TABLE  = "neighbourhoods";
    public static final String NEIGHBOURHOOD_USER   = "user";
    public static final String NEIGHBOURHOOD_NAME   = "name";

    public static final String IMAGE_TABLE          = "images";
    public static final String IMAGE_PROJECT        = "project";
    public static final String IMAGE_USER           = "user";
    public static final String IMAGE_NEIGHBOURHOOD_ID  = "nhid";
    public static final String IMAGE_NEIGHBOURHOOD  = "neighbourhood";
    public static final String IMAGE_NAME           = "name";
    public static final String IMAGE_FILE           = "file";
    public static final String IMAGE_THUMB          = "thumb";
    public static final String IMAGE_DISPLAY        = "display";
    public static final String IMAGE_MOOD           = "mood";
    public static final String IMAGE_COMMENT        = "comment";
    public static final String IMAGE_TAGS_CONTEXT   = "context";
    public static final String IMAGE_TAGS_FEELING   = "feeling";
    public static final String IMAGE_DATE           = "date"; // Values as long
    public static final String IMAGE_GEODATA        = "geo";
    public static final String IMAGE_UPLOADED       = "uploaded";

    /**
     * Both the thumbnail size of 96 by 72 and the picture size of 2048 by 1536 have a 4:3 ratio,
     * so scaling between them keeps the shape.
     */
    public static final int CELL_HEIGHT             = 90;   // px
    public static final int CELL_WIDTH              = 90;   // px
    public static final int CELL_PADDING            = 5;    // px
    public static final int THUMB_HEIGHT            = 72;   // px
    public static final int THUMB_WIDTH             = 96;   // px
    public static final int PICTURE_WIDTH           = 2048; // px
    public static final int PICTURE_HEIGHT          = 1536; // px

    public static final int STATUS_ERROR            = 0;
    public static final int STATUS_SUCCESS          = 1;

    public static final String TAG_FAVORITE         = "love";
    public static final String TAG_SIGHT            = "sight";
    public static final String TAG_SOUND            = "sound";
    public static final String TAG_SCENT            = "scent";
    public static final String TAG_TASTE            = "taste";
    public static final String TAG_IDEA             = "idea";
    public static final String TAG_ALONE            = "alone";
    public static final String TAG_GROUP            = "group";
    public static final String TAG_MEETING          = "meeting";
    public static final String TAG_CULTURE          = "culture";
    public static final String TAG_ECONOMY          = "economy";
    public static final String TAG_MOBILITY         = "mobility";
    public static final String TAG_ARCHITECTURE     = "architecture";
    public static final String TAG_NATURE           = "nature";
    public static final String TAG_BOYS             = "boys";
    public static final String TAG_GIRLS            = "girls";
    public static final String TAG_FOOD_SHOPPING    = "food_shopping";
    public static final String TAG_SCHOOL_WORK      = "school_work";
    public static final String TAG_SPORTS           = "sports";
    public static final String TAG_DANGER           = "danger";

    /**
     * Declared from most negative to most positive, so ordinal() runs from 0 for VERY_NEGATIVE to
     * 4 for VERY_POSITIVE. Reordering or inserting a value shifts any ordinals already in use.
     */
    public enum MoodType
    {
        VERY_NEGATIVE,
        NEGATIVE,
        NEUTRAL,
        POSITIVE,
        VERY_POSITIVE
    }

    public enum WebAction
    {
        NONE,
        LOGIN,
        LOGOUT,
        REGISTER,
        UPLOAD
    }

    /**
     * ordinal() and the switch order follow this declaration, so new values are safest added
     * without reordering the existing ones.
     */
    public enum SceneType
    {
        START,
        INTRO,
        SET_NEIGHBOURHOOD,
        CAMERA,
        TAGS_CONTEXT,
        TAGS_FEELING,
        COMMENT,
        GALLERY,
        NEIGHBOURHOOD,
        VIEW,
        EDIT_TAGS_CONTEXT,
        EDIT_TAGS_FEELING,
        EDIT_COMMENT,
        EXIT
    }

    public enum UpdateType
    {
        NEW,
        TAGS_CONTEXT,
        TAGS_FEELING,
        COMMENT,
        GEODATA,
        UPLOADED,
        PROJECT
    }

    /**
     * The class has only static members, so an instance carries no data.
     */
    public Constants()
    {

    }

}
