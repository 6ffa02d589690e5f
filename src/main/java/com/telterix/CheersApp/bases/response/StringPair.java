/*
 * Holds two public, mutable strings, both null until assigned.
 */
package com.telterix.CheersApp.bases.response;

public class StringPair {
	public String first;
	public String second;
}
