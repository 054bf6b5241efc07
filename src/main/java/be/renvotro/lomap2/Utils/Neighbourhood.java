/*
 * A plain holder pairing a neighbourhood name with a postcode; both stay null unless set by the
 * two-argument constructor or the setters, and neither value is checked.
 */
package be.renvotro.lomap2.Utils;

class Neighbourhood {
	
	private String name = null;
	private String postcode = null;
	
	public Neighbourhood() {
		
	}

	public Neighbourhood(String nameStr, String postcodeStr) {
		name = nameStr;
		postcode = postcodeStr;
	}
	
	public void setName(String nameStr) {
		name = nameStr;
	}
	
	public String getName() {
		return name;
	}
	
	public void setPostcode(String postcodeStr) {
		postcode = postcodeStr;
	}
	
	public String getPostcode() {
		return postcode;
	}
	
}
