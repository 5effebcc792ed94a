/*
 * Drives the account screens against the server from Host.start, which keeps lists of the mails it
 * received and sent so the tests can read them back. Sign-up goes from the login screen's link to
 * the form, waits for the confirmation mail, parses it as MIME to find the code link, and opens
 * that link over HTTP. It then logs in, checks the saved user id and the intent to the tabs
 * screen, and logs out from that screen's drawer. The other tests check the form's own refusals,
 * which come before any request, the server's refusals for a taken name or a wrong password, and
 * the forgotten-password and resend-validation dialogs.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.Login;
import com.JaltaVik.cloudradio.Activities.Sign_in;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import server.StandInServer;

/** The account: sign-up with its mailed confirmation, log in, log out, forgotten password, resent validation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Read through receivedMails and sentMails to find what the app caused to be mailed.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The cast is unchecked, so id must name an EditText in the activity's layout.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the login screen's "sign in" link: the sign-up screen as the app opens it. */
    private Sign_in openSignUp() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.textView_sign_in).performClick();
        // The intent the login screen really started is used to build the sign-up screen, so the
        // screen gets whatever extras the app gives it; the assert fails if the link opens
        // anything else.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Sign_in.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Sign_in.class, next).setup().get();
    }

    private Login logIn(String user, String password) throws InterruptedException {
        // Builds a fresh login screen on each call; the click only starts the request, so callers
        // wait for its toast or next activity.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.editText_Username, user);
        type(login, R.id.editText_Password, password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    private long savedUserId() {
        // Returns -1, the default, when no user_id is stored; the tests read that as logged out.
        return app.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).getLong("user_id", -1);
    }

    private Map<String, String> mailTo(String email) {
        // Returns the first received mail addressed exactly to email, or null while none has
        // arrived, which suits polling with until; every mail is a map read here by its to key and
        // by its data key.
        for (Map<String, String> m : server.receivedMails()) {
            if (m.get("to").equals(email)) return m;
        }
        return null;
    }

    @Test
    public void signUpConfirmByMailLogInAndOut() throws Exception {
        // The nanosecond clock in base 36 makes a fresh name on each run, so the server cannot
        // already know it; the e-mail is built from it.
        String user = "fav" + Long.toString(System.nanoTime(), 36);
        String email = user + "@mail.example";
        Sign_in signUp = openSignUp();
        type(signUp, R.id.editText_Username_sign_in, user);
        type(signUp, R.id.editText_email_sign_in, email);
        type(signUp, R.id.editText_Password_sign_in, "secret12");
        type(signUp, R.id.editText_confirm_Password_sign_in, "secret12");
        signUp.findViewById(R.id.button_Sign_in).performClick();
        Ui.until("the confirmation mail", () -> mailTo(email) != null);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The mail as the SMTP server got it; its link carries the confirmation code.
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mailTo(email).get("data").getBytes(StandardCharsets.ISO_8859_1)));
        // Captures a single-quoted href whose query ends in code= followed by word characters; the
        // link must begin with Database.AcivationUrl.
        Matcher link = Pattern.compile("href='([^']+\\?code=\\w+)'").matcher(String.valueOf(mail.getContent()));
        assertTrue(mail.getContent().toString(), link.find());
        assertTrue(link.group(1).startsWith(Database.AcivationUrl));

        // Opening the link is the confirmation step; the response body must contain activated
        // before the login that follows.
        try (InputStream in = new URL(link.group(1)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("activated"));
        }
        logIn(user, "secret12");
        Intent tabs = Ui.nextActivity();
        assertTrue(savedUserId() > 0);
        assertEquals(TabStationsActivityV2.class.getName(), tabs.getComponent().getClassName());
        // The tabs intent must carry status 1 as well as the saved user id above zero.
        assertEquals("1", tabs.getStringExtra("status"));

        // Log out from the drawer of the screen the login opens.
        PushHost.start();
        // Auto-sync is set to 1 first so the log-out can be seen turning it back to 0.
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsAutoSync", "1").apply();
        TabStationsActivityV2 main = Robolectric.buildActivity(TabStationsActivityV2.class, tabs).setup().visible().get();
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        // Drawer row 1 logs out: the stored user id goes back to -1, the logout toast shows and
        // IsAutoSync becomes 0.
        Ui.tap(drawer, 1);
        assertEquals(-1, savedUserId());
        assertTrue(Ui.toastShown(app.getString(R.string.BaseActivity_logout)));
        assertEquals("0", app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).getString("IsAutoSync", null));
    }

    @Test
    public void signUpRefusesBadFormsAndTakenNames() throws Exception {
        Sign_in signUp = openSignUp();
        // The mail count before the attempts, so the final check shows that the refused name sent
        // no mail.
        int mails = server.receivedMails().size();
        type(signUp, R.id.editText_Username_sign_in, "someone");
        type(signUp, R.id.editText_email_sign_in, "someone@mail");
        type(signUp, R.id.editText_Password_sign_in, "secret12");
        type(signUp, R.id.editText_confirm_Password_sign_in, "secret12");
        signUp.findViewById(R.id.button_Sign_in).performClick();
        // An address without a dotted domain is refused by the form itself; the toast is read
        // without waiting because no request is made.
        assertEquals(app.getString(R.string.Sign_in_Error6), Ui.toast());

        type(signUp, R.id.editText_email_sign_in, "someone@mail.example");
        type(signUp, R.id.editText_confirm_Password_sign_in, "secret13");
        signUp.findViewById(R.id.button_Sign_in).performClick();
        // With a valid address but a confirmation that differs, Error7 follows, also at once.
        assertEquals(app.getString(R.string.Sign_in_Error7), Ui.toast());

        // A name the server has already: its code -1, no mail.
        type(signUp, R.id.editText_Username_sign_in, "demo");
        // The confirmation is put back so only the taken name can cause the refusal, which comes
        // from the server and so needs waiting.
        type(signUp, R.id.editText_confirm_Password_sign_in, "secret12");
        signUp.findViewById(R.id.button_Sign_in).performClick();
        Ui.until("the server's refusal", () -> app.getString(R.string.Sign_in_Error_Server_1).equals(Ui.toast()));
        assertEquals(mails, server.receivedMails().size());
        // No screen is started after the refusal, so the user stays on the form.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logInRefusesWrongPassword() throws Exception {
        // demo exists on the server, so only the password is wrong: Error24 shows, no user id is
        // saved and no screen opens.
        logIn("demo", "wrong-password");
        Ui.until("the refusal", () -> Ui.toastShown(Database.Error24));
        assertEquals(-1, savedUserId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordAndResentValidation() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The sent-mail count before the dialogs, so each later wait looks for exactly one more
        // mail.
        int sent = server.sentMails().size();
        login.findViewById(R.id.textView_pass_forgot).performClick();
        // Lets the click's queued work run so the dialog exists before it is looked up.
        Ui.idle();
        android.app.Dialog forgot = Ui.dialog();
        EditText email = forgot.findViewById(R.id.editText_forgot_password);
        email.setText("demo@cloudradio");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // An address with no dot after the @ is refused locally, with no wait.
        assertEquals(app.getString(R.string.fragment_forgot_Email_no_validr), Ui.toast());

        email.setText("nobody@cloudradio.example");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // A well-formed address the server doesn't know brings ServerError1 once the reply
        // arrives.
        Ui.until("unknown e-mail", () -> app.getString(R.string.fragment_forgot_ServerError1).equals(Ui.toast()));

        email.setText("forgetful@cloudradio.example");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // A known address makes the server send exactly one mail, to that address; the success
        // toast is awaited only after it.
        Ui.until("the reset mail", () -> server.sentMails().size() == sent + 1);
        assertEquals("forgetful@cloudradio.example", server.sentMails().get(sent).get("to"));
        Ui.until("the success message", () -> app.getString(R.string.fragment_forgot_ServerSuccess).equals(Ui.toast()));

        // The sign-up screen's "resend the validation" for an account not yet confirmed.
        Sign_in signUp = openSignUp();
        signUp.findViewById(R.id.textView_pass_forgot_validation).performClick();
        Ui.idle();
        android.app.Dialog resend = Ui.dialog();
        ((EditText) resend.findViewById(R.id.editText_forgot_password)).setText("newbie@cloudradio.example");
        resend.findViewById(R.id.button_forgot_send).performClick();
        Ui.until("the activation mail", () -> server.sentMails().size() == sent + 2);
        assertTrue(server.sentMails().get(sent + 1).get("body").contains("code="));
        Ui.until("the success message", () -> app.getString(R.string.fragment_forgot_validation_ServerSuccess).equals(Ui.toast()));
    }
}
