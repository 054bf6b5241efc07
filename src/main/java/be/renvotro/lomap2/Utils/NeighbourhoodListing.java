/*
 * A summary row for one neighbourhood holding a name, a count and a thumbnail path, with getters
 * only; the no-argument constructor leaves name empty, count zero and thumbpath null.
 */
package be.renvotro.lomap2.Utils;

public class NeighbourhoodListing {

	// Listing variables & accessors

	private String name = "";
	private int count = 0;
	private String thumbpath = null;
	
	// Constructors
	public NeighbourhoodListing() {
		
	}
	
	public NeighbourhoodListing(String nameStr, int countInt, String thumbStr) {
		name = nameStr;
		count = countInt;
		thumbpath = thumbStr;
	}
	
	public String getName() {
		return name;
	}
	public int getCount() {
		return count;
	}
	public String getThumbpath() {
		return thumbpath;
	}

}
