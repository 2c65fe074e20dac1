package com.lorlelin.raxa.common.mail;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.Util;

import java.util.List;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

    /**
     * MailService is used to send mail using JavaMail API.
     */
    public class MailService
    {
        private static final Logger logger = LoggingService.getLogger(MailService.class);

        private String host = null;

        /**
         * Construct the mail account with mail host.
         * @param host - mail server location.
         */
        public MailService(String host)
        {
            this.host = host;
        }

        public MailService()
        {
        }

        /**
         * Get the host
         * @return the host
         */
        public String getHost()
        {
            return host;
        }

        /**
         * Set the host
         * @param host - server name..
         */
        public void setHost(String host)
        {
            this.host = host;
        }

        /**
         * Send the email to appropriate to.
         * @param to - Email address where email need to be sent.
         * @param from - Email address from the message was sent.
         * @param subject - Message subject.
         * @param content - Message contents.
         */
        public void sendEmail(String to, String from, String subject, String content)
        {
            // create java mail properties with required parameters
            java.util.Properties props = new java.util.Properties();
            // host must be set before sending: Properties is a Hashtable, so a null host makes
            // this put throw NullPointerException outside the try below.
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", Util.getProperty("mail.properties", "mail.smtp.port"));
            // Every send prints the full SMTP session trace to the console.
            props.put("mail.debug", String.valueOf(true));
            // Needed by the no-argument setFrom() below, which takes the sender from the session's
            // mail.from property.
            props.put("mail.from", from);

            Session session = Session.getInstance(props);

            Message msg = new MimeMessage(session);

            try
            {
                // set the full message content.
                Multipart multipart = new MimeMultipart();

                BodyPart htmlPart = new MimeBodyPart();
                htmlPart.setContent(content, "text/html");
                multipart.addBodyPart(htmlPart);
                msg.setContent(multipart);

                // set required message parameters.
                msg.setSubject(subject);
                msg.setSentDate(new java.util.Date());
                // Reads mail.from from the session, so the from address set above becomes the
                // sender.
                msg.setFrom();
                // Non-strict parsing, so to may hold several comma-separated addresses.
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));

                // send the message.
                Transport.send(msg);
            } catch (MessagingException mex)
            {
                // Failures are only logged; the caller cannot tell that the message was not sent.
                LoggingService.logStackTrace(logger, mex);
            }
        }

        /**
         * Each Object[] becomes one row and each element one cell, written as its toString text
         * (null prints "null"). An empty list gives "<html><table></table></html>".
         */
        public String getHtmlFormatedText(List<Object[]> objectArrayList)
        {
            StringBuilder sb = new StringBuilder(); 

            sb.append("<html><table>");

            for (Object objects[] : objectArrayList)
            {
                sb.append("<tr>");
                for(Object object : objects)
                    sb.append("<td>").append(object).append("</td>");

                sb.append("</tr>");
            }
            sb.append("</table></html>");
            return sb.toString();
        }

        public static void main(String[] args)
        {
            MailService mailBoy = new MailService(Util.getProperty("mail.properties", "mail.smtp.host"));

            mailBoy.sendEmail("recipient@company.example", "sender@company.example", "test mail", "tesxt...");

            System.out.println("Message sent");
        }
    }
