/*
 * Builds an HTML sign-up message that carries a confirmation code and an activation link, then
 * sends it synchronously through JavaMail with no SMTP login. The one method reads the host and
 * port each time it is called, so changed system properties take effect on the next send. Every
 * failure, from a malformed address to a refused connection, reaches the caller as a
 * MessagingException.
 */
package com.JaltaVik.cloudradio.util;

import android.text.TextUtils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the sign-up confirmation mail over SMTP (STARTTLS when the server offers it). The server
 * comes from the system properties cloudradio.smtp.host and cloudradio.smtp.port.
 */
public class SendMailTLS {
    private static final String FROM = "contact@cloudradio.example";

    public void SendMailSignUp(String confirmationCode, String username, String email) throws MessagingException {
        Properties props = new Properties();
        // Each call builds fresh properties, so a system property set before a send is honoured;
        // when a property is unset, the fallback host and port 25 apply.
        props.put("mail.smtp.host", System.getProperty("cloudradio.smtp.host", "smtp.cloudradio.example"));
        props.put("mail.smtp.port", System.getProperty("cloudradio.smtp.port", "25"));
        props.put("mail.smtp.starttls.enable", "true");

        // The code is appended to the activation URL unchanged, so the link submits the same code
        // that the body shows.
        String activationLink = Database.AcivationUrl + "?code=" + confirmationCode;
        // The username and code pass through TextUtils.htmlEncode before they are put into the
        // markup, so a name such as "a<b" shows as text and does not become a tag.
        String body = "<p align='center'><span>Welcome to <b>Cloud Radio</b></span></p>"
                + "<p>Dear <b>" + TextUtils.htmlEncode(username) + "</b>, thank you for subscribing to Cloud Radio.</p>"
                + "<p>Your confirmation code is <b>" + TextUtils.htmlEncode(confirmationCode) + "</b>.</p>"
                + "<p>Kindly verify your account by clicking on the link below, which sends this code:</p>"
                + "<p><a href='" + activationLink + "'><b>Activate my account</b></a></p>"
                + "<p>If you have any queries please contact us at <b>" + FROM + "</b></p>"
                + "<p>Best Regards</p><b>Cloud Radio</b>";

        // The session is made without an authenticator, so the server has to accept mail without a
        // login.
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(FROM));
        // InternetAddress.parse takes a comma-separated list, so several addresses each get the
        // mail; a malformed one throws before anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email));
        message.setSubject("Cloud Radio - Account Activation");
        message.setContent(body, "text/html; charset=utf-8");
        // Transport.send opens the connection, sends and closes it in this call, so the thread
        // blocks on the network.
        Transport.send(message);
    }
}
