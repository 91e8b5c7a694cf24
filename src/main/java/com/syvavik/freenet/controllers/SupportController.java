/*
 * Builds a mailto send intent with recipient, subject and body extras and opens it through a
 * chooser. Callers therefore see the mail intent wrapped as the chooser's EXTRA_INTENT.
 */
package com.syvavik.freenet.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's e-mail app with a message ready to send.
 */
public class SupportController {

    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, "Send e-mail"));
    }
}
