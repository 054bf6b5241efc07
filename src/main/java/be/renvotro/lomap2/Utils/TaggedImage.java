/*
 * Holds one photo's record: the paths to the image and its display and thumbnail copies, plus
 * mood, date, comment, geodata and two tag sets, with a processing status and an upload status.
 * The 13-argument constructor rebuilds a stored record. It takes the tag sets as the comma-joined
 * strings that getTagsContextString and getTagsFeelingString produce, and mood and date as the
 * values that getMoodAsInt and getDateMillis return. Status moves from NEW to LOMOFIED through
 * lomofiedComplete, and to PURGED through purge, which also deletes the files. Upload moves from
 * UNDEFINED to YES or NO through markForUpload, and to DONE through uploaded; toJSON renders the
 * record as text.
 */
package be.renvotro.lomap2.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Class storing information about each lomofied pictures
 * 
 * 
 */
public class TaggedImage {

    /**
     * Every constructor sets a status, so UNDEFINED never survives construction: the no-argument
     * and mood constructors start at NEW, the stored-record constructor starts at LOMOFIED, and
     * purge sets PURGED.
     */
    public static enum ImageStatus {
        UNDEFINED, NEW, LOMOFIED, PURGED
    };
    /**
     * Stays Constants.ID_UNDEFINED until setID or the stored-record constructor assigns a value.
     */
    private int id = Constants.ID_UNDEFINED;
    private String name = null;
    private String project = null;
    private String filepath = null;
    private String displaypath = null;
    private String thumbpath = null;
    /**
     * Starts as "" rather than null because toJSON reads its length, so setComment(null) would
     * make toJSON throw.
     */
    private String comment = "";
    private HashSet<String> tagsContext = new HashSet<String>();
    private HashSet<String> tagsFeeling = new HashSet<String>();
    /**
     * Still null after the no-argument constructor; getDateMillis and getDateString need setDate
     * or refreshDate to run first.
     */
    private Date date = null;
    private String geoloc = "";
    private Constants.MoodType mood = Constants.MoodType.NEUTRAL;
    private ImageStatus status = ImageStatus.UNDEFINED;
    private UploadStatus upload = UploadStatus.UNDEFINED;
    private boolean candelete = false;
    private boolean selected = false;

    /**
     * Only YES makes toBeUploaded true; DONE comes from uploaded() or from a stored upload flag of
     * 1.
     */
    public static enum UploadStatus {
        UNDEFINED, NO, YES, DONE
    };

    public TaggedImage() {

        status = ImageStatus.NEW;

    }

    /**
     * Mood goes through setMood(int), so a value outside 0 to 4 leaves NEUTRAL. An uploadFlag of 1
     * gives DONE and any other value gives UNDEFINED, so a pending YES is not restored. Both tag
     * strings must be non-null.
     */
    public TaggedImage(int nid, String sProject, int nmood, String nameStr, String imgpath, String dpypath,
            String thmpath, long millis, String cmtStr, String tagContextStr, String tagFeelingStr, String geoStr,
            int uploadFlag) {

        status = ImageStatus.LOMOFIED;
        id = nid;
        project = sProject;
        setMood(nmood);
        name = nameStr;
        filepath = imgpath;
        displaypath = dpypath;
        thumbpath = thmpath;
        setDate(millis);
        comment = cmtStr;
        setTagsContextFromString(tagContextStr);
        setTagsFeelingFromString(tagFeelingStr);
        geoloc = geoStr;
        if (uploadFlag == 1) {
            upload = UploadStatus.DONE;
        } else {
            upload = UploadStatus.UNDEFINED;
        }
    }

    /**
     * Stamps the current time, unlike the no-argument constructor, which leaves date null.
     */
    public TaggedImage(Constants.MoodType nmood) {

        status = ImageStatus.NEW;
        mood = nmood;
        date = new Date();
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A file is deleted only if its path is set and the file exists, and only then is the path
     * cleared, so a path to a missing file stays set. Status becomes PURGED in every case, which
     * makes toBeDeleted return true.
     */
    public void purge() {
        if (filepath != null) {
            File imgFile = new File(filepath);
            if (imgFile.exists()) {
                imgFile.delete();
                filepath = null;
            }
        }
        if (displaypath != null) {
            File displayFile = new File(displaypath);
            if (displayFile.exists()) {
                displayFile.delete();
                displaypath = null;
            }
        }
        if (thumbpath != null) {
            File thumbFile = new File(thumbpath);
            if (thumbFile.exists()) {
                thumbFile.delete();
                thumbpath = null;
            }
        }
        status = ImageStatus.PURGED;
    }

    public boolean toBeDeleted() {

        return (status == ImageStatus.PURGED);

    }

    public void setID(int nID) {

        id = nID;
    }

    public int getID() {

        return id;
    }

    public void setFilepath(String imgpath) {

        filepath = imgpath;
    }

    public String getFilepath() {

        return filepath;

    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getProject() {
        return project != null ? project : "";
    }

    public void setDisplaypath(String imgpath) {

        displaypath = imgpath;
    }

    public String getDisplaypath() {

        return displaypath;

    }

    public void setThumbpath(String thmpath) {
        thumbpath = thmpath;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    /**
     * Returns the last path element, so "/sdcard/x/p.jpg" gives "p.jpg". It returns "*" when there
     * is no path, which is what toJSON writes once purge has cleared it.
     */
    public String getFilename() {

        String s;
        if (filepath == null) {

            s = "*";
        } else {

            File filename = new File(filepath);
            s = filename.getName();
        }

        return s;

    }

    public void setName(String nameStr) {
        name = nameStr;
    }

    public String getName() {

        return (name == null) ? "none" : name;
    }

    public void setMood(Constants.MoodType nmood) {
        mood = nmood;
    }

    /**
     * Maps 0 to 4 onto VERY_NEGATIVE through VERY_POSITIVE. Any other value leaves the mood as it
     * was, so 7 on a fresh record keeps NEUTRAL.
     */
    public void setMood(int nmood) {
        switch (nmood) {
        case 0:
            mood = Constants.MoodType.VERY_NEGATIVE;
            break;
        case 1:
            mood = Constants.MoodType.NEGATIVE;
            break;
        case 2:
            mood = Constants.MoodType.NEUTRAL;
            break;
        case 3:
            mood = Constants.MoodType.POSITIVE;
            break;
        case 4:
            mood = Constants.MoodType.VERY_POSITIVE;
            break;
        default:
            break;
        }
    }

    public Constants.MoodType getMood() {
        return mood;
    }

    /**
     * Returns the constant's declaration position. The stored-record constructor feeds this back
     * through setMood(int), so the same mood comes back only while that switch follows the
     * declaration order of Constants.MoodType.
     */
    public int getMoodAsInt() {
        return mood.ordinal();
    }

    public String getMoodString() {
        return "" + mood.ordinal();
    }

    /**
     * True only for a NEW image, which lomofiedComplete() has not marked yet.
     */
    public boolean toBeLomofied() {
        return (status == ImageStatus.NEW);
    }

    public void lomofiedComplete() {
        status = ImageStatus.LOMOFIED;
    }

    public void markForUpload(boolean doUpload) {
        if (doUpload) {
            upload = UploadStatus.YES;
        } else {
            upload = UploadStatus.NO;
        }
    }

    public boolean toBeUploaded() {
        return (upload == UploadStatus.YES);
    }

    public void uploaded() {
        upload = UploadStatus.DONE;
    }

    public void notUploaded() {
        upload = UploadStatus.UNDEFINED;
    }

    public boolean isUploaded() {
        return (upload == UploadStatus.DONE);
    }

    public void setComment(String str) {

        comment = str;
    }

    public String getComment() {
        return comment;
    }

    public void clearComment() {
        comment = "";
    }

    public void addTagContext(String tag) {

        tagsContext.add(tag);
    }

    public void removeTagContext(String tag) {

        tagsContext.remove(tag);
    }

    /**
     * Returns the set itself, not a copy, so a caller's changes alter this image's tags.
     */
    public HashSet<String> getTagsContext() {

        return tagsContext;
    }

    public void clearTagsContext() {
        tagsContext.clear();
    }

    public void addTagFeeling(String tag) {

        tagsFeeling.add(tag);
    }

    public void removeTagFeeling(String tag) {

        tagsFeeling.remove(tag);
    }

    public HashSet<String> getTagsFeeling() {

        return tagsFeeling;
    }

    public void clearTagsFeeling() {
        tagsFeeling.clear();
    }

    public void clearTags() {
        tagsContext.clear();
        tagsFeeling.clear();
    }

    public String getTagsContextString() {

        return getTagString(tagsContext);
    }

    public String getTagsFeelingString() {

        return getTagString(tagsFeeling);
    }

    /**
     * Joins tags with commas in HashSet iteration order, which is unspecified: {"a","b"} may give
     * "a,b" or "b,a", and an empty set gives "". Nothing is escaped, so a tag holding a comma
     * comes back as two tags through setTagsFromString.
     */
    private String getTagString(HashSet<String> tags) {

        StringBuilder tagStr = new StringBuilder();
        String tag;
        boolean first = true;
        for (Iterator<String> items = tags.iterator(); items.hasNext();) {

            tag = items.next();
            if (first) {
                tagStr.append(tag);
                first = false;
            } else {
                tagStr.append(",");
                tagStr.append(tag);
            }
        }

        return tagStr.toString();

    }

    public void setTagsContextFromString(String tagStr) {
        setTagsFromString(tagStr, tagsContext);
    }

    public void setTagsFeelingFromString(String tagStr) {
        setTagsFromString(tagStr, tagsFeeling);
    }

    /**
     * Replaces the whole set. Empty pieces are skipped, so "" yields no tags, and "a,,b" yields
     * "a" and "b".
     */
    private void setTagsFromString(String tagStr, HashSet<String> tags) {

        tags.clear();
        // tagStr must be non-null or split throws; a string with no commas becomes one tag.
        String[] parts = tagStr.split(",");
        for (String tag : parts) {
            if (tag.length() > 0)
                tags.add(tag);
        }
    }

    public void setGeoData(String newgeo) {
        geoloc = newgeo;
    }

    /**
     * geoloc can be null after setGeoData(null). This getter then returns "", while toJSON leaves
     * the geoloc field out.
     */
    public String getGeoData() {
        return (geoloc == null) ? "" : geoloc;
    }

    public void setDate(long millis) {
        date = new Date(millis);
    }

    public void refreshDate() {
        date = new Date();
    }

    public long getDateMillis() {
        return date.getTime();
    }

    public String getDateString() {

        // Gives the millis as decimal text, so setDate(1000) yields "1000".
        return "" + date.getTime();
    }

    /**
     * Keys are unquoted and string values are single-quoted, with values appended as stored; the
     * comment, which the user types, has its backslashes and quotes escaped. comment must be
     * non-null because its length is read.
     */
    public String toJSON() {

        StringBuilder jsonStr = new StringBuilder("{");
        jsonStr.append("\n\t");
        jsonStr.append("name:");
        jsonStr.append("'");
        jsonStr.append(getName());
        jsonStr.append("'");
        jsonStr.append(",");
        jsonStr.append("\n\t");
        jsonStr.append("id:");
        jsonStr.append(id);
        jsonStr.append(",");
        jsonStr.append("\n\t");
        jsonStr.append("project:");
        jsonStr.append("'");
        jsonStr.append(getProject());
        jsonStr.append("'");
        jsonStr.append(",");
        jsonStr.append("\n\t");
        jsonStr.append("mood:");
        jsonStr.append(getMoodAsInt());
        jsonStr.append(",");
        jsonStr.append("\n\t");
        jsonStr.append("filename:");
        jsonStr.append("'");
        jsonStr.append(getFilename());
        jsonStr.append("'");
        jsonStr.append(",");
        jsonStr.append("\n\t");
        jsonStr.append("date:");
        jsonStr.append("'");
        // Appends Date.toString, which is readable date text and not the millis that getDateString
        // gives; a null date appends "null".
        jsonStr.append(date);
        jsonStr.append("'");
        jsonStr.append(",");
        if (geoloc != null) {
            jsonStr.append("\n\t");
            jsonStr.append("geoloc:");
            jsonStr.append("'");
            jsonStr.append(geoloc);
            jsonStr.append("'");
            jsonStr.append(",");
        }
        if (comment.length() > 0) {
            jsonStr.append("\n\t");
            jsonStr.append("comment:");
            jsonStr.append("'");
            // Backslashes are escaped first so the ones added before quotes are not doubled again:
            // it's becomes it\'s.
            jsonStr.append(comment.replace("\\", "\\\\").replace("'", "\\'"));
            jsonStr.append("'");
            jsonStr.append(",");
        }
        // Every field before feeling ends with a comma and feeling has none, so when feeling is
        // empty the text has a comma just before the closing brace.
        if (tagsContext.isEmpty() == false) {
            jsonStr.append("\n\t");
            jsonStr.append("context:[");
            jsonStr.append(tagsToJSON(tagsContext));
            jsonStr.append("]");
            jsonStr.append(",");
        }
        if (tagsFeeling.isEmpty() == false) {
            jsonStr.append("\n\t");
            jsonStr.append("feeling:[");
            jsonStr.append(tagsToJSON(tagsFeeling));
            jsonStr.append("]");
        }
        jsonStr.append("\n}");

        return jsonStr.toString();
    }

    /**
     * Wraps each tag in single quotes and separates tags with commas, so {"sun","sea"} gives
     * 'sun','sea' in iteration order. Unlike the comment, tags are not escaped.
     */
    private String tagsToJSON(HashSet<String> tags) {
        StringBuilder tagStr = new StringBuilder();
        String tag;
        boolean first = true;
        for (Iterator<String> items = tags.iterator(); items.hasNext();) {

            tag = items.next();
            if (first) {
                tagStr.append("'");
                tagStr.append(tag);
                tagStr.append("'");
                first = false;
            } else {
                tagStr.append(",");
                tagStr.append("'");
                tagStr.append(tag);
                tagStr.append("'");
            }
        }
        return tagStr.toString();
    }

}
