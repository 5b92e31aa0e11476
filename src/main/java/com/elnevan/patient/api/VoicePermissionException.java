/*
 * Empty checked Throwable subclass, not an Exception, with no message or cause.
 */
package com.elnevan.patient.api;

/**
 * 录音权限异常
 */
public class VoicePermissionException extends Throwable {
    public VoicePermissionException() {
    }

}
