/*
 * Opens the user's mail app with a prefilled subject and body. Both public methods read their text
 * from string resources and pass it to sendEmail, which addresses the message with the URI in
 * R.string.cont_mail. Any failure to start an activity is printed, not thrown.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvibex.supercleanpro.masterantivirus.R;

public class EmailHelper {

    private static void sendEmail(Context context, String title,String content){
        try{

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(context.getResources().getString(R.string.cont_mail)));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void sendCooperation(Context context){
        String title = context.getResources().getString(R.string.about_email_title);
        String content = context.getResources().getString(R.string.about_email_body);
        sendEmail(context, title, content);
    }

    public static void sendSuggestion(Context context){
        // The subject is the app name and the version from getApkVersion joined by a hyphen; the
        // body stays empty.
        String title = context.getResources().getString(R.string.app_name) + "-" + AppUtils.getApkVersion(context);
        String content = "";
        sendEmail(context, title,content);
    }
}
