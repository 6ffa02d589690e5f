/*
 * A checked exception that stores a string code and a message in its own private fields.
 */
package com.telterix.CheersApp.bases.utils;

public class MyException extends Exception {

	private String code;

	private String message;

	public MyException(String code, String message) {
		this.code = code;
		this.message = message;
	}
}
