package com.brarivia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PlatformUtilities {

    public static String throwableToString(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Hands a mail to the mail client. Empty or null addresses are left for the user to fill in;
     * the attachment, when given, is sent as a stream of the given type.
     */
    public static void email(Context context, String to, String cc, String subject, String body,
            String bcc, Uri attachment, String attachmentType) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        putAddress(i, Intent.EXTRA_EMAIL, to);
        putAddress(i, Intent.EXTRA_CC, cc);
        putAddress(i, Intent.EXTRA_BCC, bcc);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            i.putExtra(Intent.EXTRA_STREAM, attachment);
            i.setType(attachmentType);
        }
        context.startActivity(i);
    }

    private static void putAddress(Intent i, String extra, String address) {
        if (address != null && address.length() > 0) {
            i.putExtra(extra, new String[] { address });
        }
    }
}
