/*
 * With the server's question limit set to zero for the account, opens the conversation from the
 * home cell and tries two sends. A whitespace-only message is rejected locally with a toast and
 * the input is cleared. A real message is turned away by the limit, leaving the server's dialog
 * empty and showing no bubble of the user's own.
 */
package com.elnevan.patient.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.elnevan.patient.AppTestBase;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.widget.MyQuestionItemView;

import org.junit.Test;

/** Checks of talking to the doctor: an empty message is not sent; the server's question limit stops a question. */
public class QuestionChecksTest extends AppTestBase {
    @Test
    public void emptyMessageAndQuestionLimit() throws Exception {
        String account = "13800000059";
        storeUser(account, "secret59");
        server.setQuestionLimit(account, 0);
        launch();
        waitFor("login", () -> UserManager.getUserManager().isHaveLogin());
        click(view(MyQuestionItemView.class));
        // The empty conversation is signalled by the No more data toast, so the input is used only
        // after loading has answered.
        waitFor("the empty conversation", () -> "No more data".equals(toast()));
        EditText input = (EditText) activity.findViewById(R.id.respone_review_edit_text);

        input.setText("   ");
        clickId(R.id.respone_review_button);
        assertEquals("Please type a message", toast());
        assertEquals("", input.getText().toString());

        input.setText("Is my plan still right?");
        clickId(R.id.respone_review_button);
        // The limit answer comes from the server, so the toast is polled and only its opening
        // words are fixed.
        waitFor("the limit", () -> String.valueOf(toast()).startsWith("You have no questions left"));
        assertEquals("[]", server.dialog(account));
        assertNull(QuestionTest.shownText(activity.getWindow().getDecorView(), R.id.respone_item_content_me,
                "Is my plan still right?"));
    }
}
