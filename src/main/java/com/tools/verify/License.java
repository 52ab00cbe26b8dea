/*
 * Declares an empty public class with no members.
 */
package com.tools.verify;

public class License {

}
