/*
 * Builds share intents and starts them from the given activity. The generic share wraps
 * ACTION_SEND in a chooser. Plain text messages use SENDTO on an smsto URI, and picture messages
 * use ACTION_SEND with an sms_body extra. Mail goes through ACTION_SEND_MULTIPLE, and
 * sendMailWithImage wraps its single path in a list to reuse sendMail. Every local path becomes a
 * file URI before it is attached, so the receiving app reads the file itself after the call
 * returns.
 */
package com.qihoo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a text, with image files where given, to the apps that send it on.
 */
public class ShareUtil {
    /**
     * Opens the chooser for ACTION_SEND with the text, and the file as its stream when the path
     * is not null.
     */
    public static void share(Activity activity, String text, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (filePath != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        } else {
            intent.setType("text/plain");
        }
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void sendSms(Activity activity, String text) {
        // The smsto URI names no recipient, so the messaging app opens with the body filled and
        // the number empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }

    public static void sendMms(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // sms_body carries the prefilled message text here; EXTRA_TEXT is not set for picture
        // messages.
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        activity.startActivity(intent);
    }

    public static void sendMailWithImage(Activity activity, String subject, String text, String imagePath) {
        List<String> paths = new ArrayList<String>();
        paths.add(imagePath);
        sendMail(activity, subject, text, paths);
    }

    /**
     * A mail with the files of paths attached.
     */
    public static void sendMail(Activity activity, String subject, String text, List paths) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ArrayList<Uri> files = new ArrayList<Uri>();
        // A null paths list still sends an empty attachment list rather than no extra at all.
        if (paths != null) {
            for (Object path : paths) {
                // Each element must be a String path; any other type throws ClassCastException.
                files.add(Uri.fromFile(new File((String) path)));
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        activity.startActivity(intent);
    }
}
