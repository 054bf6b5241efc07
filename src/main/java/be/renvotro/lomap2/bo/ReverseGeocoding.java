/*
 * Holds a reverse-geocoding result as a nested address with road and town strings.
 */
package be.renvotro.lomap2.bo;

public class ReverseGeocoding {
	
	/**
	 * Non-static inner class, so each instance needs an enclosing ReverseGeocoding.
	 */
	public class Address  {
		public String road;
		public String town;
	}
	
	public Address address;
	
}
