/*
 * Sends HTML notification mail. sendMail first renders a Velocity template with the caller's
 * model. It then gives JavaMailSender a preparator that builds a multipart UTF-8 message, taking
 * recipients, sender and subject from a SimpleMailMessage and attaching a logo image inline. Mail
 * is only sent when mailEnabled in mail.properties parses as true. Template and mail errors are
 * logged and swallowed, so callers never see a failed delivery.
 */
package com.lorlelin.raxa.common.mail;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.Util;

import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Service;
import org.springframework.ui.velocity.VelocityEngineUtils;

/**
 * The Mailer is used to send emails to system admins and users, most often
 * used to send notifications.
 */
@Service
public class RaxaMailService implements ApplicationContextAware {

    private static final Logger logger = LoggingService.getLogger(RaxaMailService.class);

    @Resource
    private JavaMailSender mailSender;

    /**
     * Set by Spring through ApplicationContextAware, and used only to load the logo image.
     */
    private ApplicationContext applicationContext;

    private org.springframework.core.io.Resource raxaLogo;

    @Resource
    private VelocityEngine velocityEngine;


    /**
     * Resolves the logo on first use and caches it for later mails; setApplicationContext must
     * have run first, or the lookup fails on a null context.
     */
    private org.springframework.core.io.Resource getLogoImageResource() {
        if (raxaLogo == null) {
            raxaLogo = applicationContext.getResource("img/win/normal/RaxaLogo.gif");
        }
        return raxaLogo;
    }


    /**
     * Renders the template and sends it as an HTML mail, if mail is enabled.
     * 
     * @param mailMessage
     *            the message to send
     * @param templatePath
     *            path of the Velocity template
     * @param model
     *            the model for the template
     */
    public void sendMail(final SimpleMailMessage mailMessage, final String templatePath, final Map model) {
        try {
            // Rendering happens before the enabled check, so template errors are still logged even
            // while mail is disabled.
            final String mergeTemplateIntoString = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine,
                    templatePath, model);
            MimeMessagePreparator preparator = new MimeMessagePreparator() {
                @Override
                public void prepare(final MimeMessage mimeMessage) throws Exception {
                    // Multipart mode is required for addInline to attach the logo; UTF-8 sets the
                    // charset used for the text.
                    MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true, "UTF-8");
                    message.setTo(mailMessage.getTo());
                    message.setFrom(mailMessage.getFrom());
                    message.setSubject(mailMessage.getSubject());
                    // The true flag sends the rendered text as HTML rather than as plain text.
                    message.setText(mergeTemplateIntoString, true);
                    // The image gets the content id "raxaLogo", so templates can show it with
                    // src="cid:raxaLogo".
                    message.addInline("raxaLogo", getLogoImageResource());
                }
            };

            // parseBoolean is true only for "true" in any letter case, so a missing property or a
            // value like "yes" or "1" turns sending off.
            if (Boolean.parseBoolean(Util.getProperty("mail.properties", "mailEnabled"))) {
                mailSender.send(preparator);
            }

        } catch (VelocityException e) {
            LoggingService.logStackTrace(logger, e);
        } catch (MailException ex) {
            LoggingService.logStackTrace(logger, ex);
            // simply log it and go on...
        }
    }


    /**
     * {@inheritDoc}
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * @param mailSender
     *            the mailSender to set
     */
    public void setMailSender(final JavaMailSender mailSender) {
        // Replaces the sender that @Resource would otherwise inject.
        this.mailSender = mailSender;
    }


    public void setVelocityEngine(VelocityEngine velocityEngine) {
        this.velocityEngine = velocityEngine;
    }
}
