package com.elnevan.patient;

import static org.junit.Assert.assertEquals;

import com.elnevan.patient.fragment.GuideFragment;
import com.elnevan.patient.fragment.UserRegisterFragment;

import org.junit.Test;

/** The first start shows the guide, whose first button opens registration. */
public class LaunchTest extends AppTestBase {
    @Test
    public void firstStartShowsGuideThenRegistration() {
        // No user is stored, so this counts as a first start.
        launch();
        assertEquals(GuideFragment.class, screen());
        // The button is matched by its visible text, so a renamed button breaks this step.
        clickText("Register");
        assertEquals(UserRegisterFragment.class, screen());
    }
}
