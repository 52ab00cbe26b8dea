/*
 * Holds one public string constant with a version label.
 */
package com.tools.verify;

public class Activation {

	public static final String iWatch_2 = "iWatch_2.3";

}
