/*
 * Mutable entry holding a name, version and selected flag, defaulting to empty strings and
 * unselected.
 */
package app.update;

public class UpdateItem {
	
	public String name = "";
	public String version = "";
	public boolean selected = false;

}
