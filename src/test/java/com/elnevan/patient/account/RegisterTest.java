/*
 * Registers a new account through the login screen's register form and checks each step on the
 * fake server. It asks the server for an SMS code, then delivers that code as a real incoming text
 * so the app fills the code field itself. It finishes with the user centre, the uploaded profile
 * and the stored default user. deliverSms builds a GSM SMS-DELIVER PDU by hand and broadcasts it
 * the way the system would.
 */
package com.elnevan.patient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.api.VerificationManager;
import com.elnevan.patient.fragment.UserLoginFragment;
import com.elnevan.patient.fragment.UserRegisterFragment;
import com.elnevan.patient.fragment.UserSelfInfoFragment;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Register from the login screen with the code the server sent by SMS (filled in from the
 * incoming SMS); the app then logs in and uploads the name, hospital and doctor typed in.
 */
public class RegisterTest extends AccountTestBase {
    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        launch();
        clickText(string(R.string.guide_button2));
        assertEquals(UserLoginFragment.class, screen());
        clickId(R.id.user_register_do);
        assertEquals(UserRegisterFragment.class, screen());
        type(R.id.register_count, "13800000031");
        clickId(R.id.register_get_code);
        // The server creates the code; the app then disables the get-code button while its
        // countdown runs.
        waitFor("the SMS code", () -> server.lastSmsCode("13800000031") != null);
        waitFor("the countdown", () -> !activity.findViewById(R.id.register_get_code).isEnabled());

        String code = server.lastSmsCode("13800000031");
        deliverSms("1069000", "Your verification code:" + code + ", valid for 10 minutes");
        // The app reads the code out of the broadcast text; the test never types it.
        waitFor("the code filled in", () -> code.equals(((EditText) activity.findViewById(R.id.register_code)).getText().toString()));

        type(R.id.register_password, "secret31");
        type(R.id.register_name, "Bo Chen");
        type(R.id.register_doctor, "Dr Wang");
        type(R.id.register_hospital, "City Hospital");
        clickId(R.id.register_do);
        waitFor("the user centre", () -> screen() == UserSelfInfoFragment.class);
        // The profile upload can land after the user centre shows, so the test polls until the
        // typed name arrives.
        waitFor("the profile upload", () -> server.profile("13800000031") != null
                && "Bo Chen".equals(server.profile("13800000031").get("name")));
        Map<String, Object> profile = server.profile("13800000031");
        assertEquals("City Hospital", profile.get("hospital"));
        assertEquals("Dr Wang", profile.get("doctor_name"));
        assertNotNull(UserManager.getUserManager().getDefaultUser());
        assertEquals("13800000031", UserManager.getUserManager().getDefaultUser().getUser_count());
        // After registration the server's last code for the number is no longer the one just used.
        assertFalse("the code is used up", code.equals(server.lastSmsCode("13800000031")));
    }

    /** Delivers a text as the system does: an SMS_RECEIVED broadcast holding one GSM SMS-DELIVER PDU. */
    private static void deliverSms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: "1069000" writes 7, though its digits take
        // 4 bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two to a byte, so an odd count is padded with F.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds its second digit in the high nibble: "1069000F" becomes 0x01, 0x96,
            // 0x00, 0xF0.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x41, 0x30, 0x00, 0x00, 0x00}); // 2026-12-14 03:00:00
        // With 7-bit data the length is the number of characters, not bytes. Only the low byte is
        // written, so the text must stay under 256 characters.
        pdu.write(text.length());
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            // Only the low 7 bits of each character are packed. The text must therefore use
            // characters whose GSM default-alphabet code equals their ASCII code, as the letters,
            // digits, spaces, colon and comma here do.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            // Whole bytes are flushed as soon as 8 bits are ready; 7 characters give 49 bits, so 6
            // bytes leave here.
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // This writes the leftover bits; in the 7-character example that is 1 bit, making 7 bytes.
        if (bits > 0) pdu.write(acc & 0xff);
        Intent intent = new Intent(VerificationManager.SMS_RECEIVED_ACTION);
        // The receiver reads an array of raw PDUs under "pdus", here one message.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(100);
    }
}
