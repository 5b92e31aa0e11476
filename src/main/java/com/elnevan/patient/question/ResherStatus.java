/*
 * Outcome codes for a refresh: failure, top or bottom success, server failure.
 */
package com.elnevan.patient.question;

public enum ResherStatus {
	FAILED, TOP_SUCCESS, BOTTOM_SUCCESS, SERVER_FAILED;
}
