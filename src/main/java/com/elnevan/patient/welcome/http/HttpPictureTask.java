/*
 * Declares a class whose only member is a static execute method with an empty body.
 */
package com.elnevan.patient.welcome.http;

public class HttpPictureTask {
	public static void execute() {
	}

}
