/*
 * Single-method callback that receives a saved image's file path.
 */
package be.renvotro.lomap2.Utils;

public interface FullResCallback {
	public void fullResImageSaved(String filepath);
}
