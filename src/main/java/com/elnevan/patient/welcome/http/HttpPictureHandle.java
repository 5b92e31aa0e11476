/*
 * Declares a public class with no fields and no methods.
 */
package com.elnevan.patient.welcome.http;

public class HttpPictureHandle {
}
