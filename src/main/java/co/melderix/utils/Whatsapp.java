/*
 * Opens a WhatsApp chat with a number and prefilled text, choosing between WhatsApp and WhatsApp
 * Business. handleWhatsapp stores its arguments in fields, then checks which of the two packages
 * is installed. With both, a dialog lets the user pick; with one, that app is launched; with
 * neither, an error toast appears. launchApp builds a send link from the stored fields and fires
 * the caller's intent at the chosen package, so handleWhatsapp must run first.
 */
package co.melderix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;

public class Whatsapp {

    Context context;
    Intent intent;
    String countryCode, phoneNumber, textMessage;

    private final String whatsapp = "com.whatsapp";
    private final String whatsappBiz = "com.whatsapp.w4b";

    public void handleWhatsapp(Context context, Intent intent, String countryCode, String phoneNumber, String textMessage) {
        this.context = context;
        this.intent = intent;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.textMessage = textMessage;

        if (isPackageInstalled(whatsapp) && isPackageInstalled(whatsappBiz)) {
            showChooseWhatsappDialog();
        } else {
            if (isPackageInstalled(whatsapp))
                launchApp(whatsapp);
            else if (isPackageInstalled(whatsappBiz))
                launchApp(whatsappBiz);
            else
                Toasty.error(context, "Sorry, We could not find Whatsapp on your device!!", Toast.LENGTH_SHORT).show();
        }
    }

    void launchApp(String packageName) {
        try {
            // countryCode and phoneNumber are joined as given, for example "+44" followed by
            // "7700900123". Only the text is URL-encoded as UTF-8, so spaces become "+". A null
            // textMessage throws inside encode and is caught, so nothing launches.
            String urlStr = "https://api.whatsapp.com/send?phone=" + countryCode + phoneNumber + "&text=" + URLEncoder.encode(textMessage,"UTF-8");

            intent.setPackage(packageName);
            intent.setData(Uri.parse(urlStr));

            // If the chosen app has no activity for this intent, nothing happens and no message is
            // shown.
            if (intent.resolveActivity(context.getPackageManager())!= null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChooseWhatsappDialog() {
        final CharSequence[] channelArray = {"Whatsapp", "Whatsapp Business"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Index 0 maps to WhatsApp and 1 to Business, in the same order as channelArray.
        builder.setItems(channelArray, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    launchApp(whatsapp);
                    break;
                case 1:
                    launchApp(whatsappBiz);
                    break;
            }
        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setTitle("Proceed with");
        AlertDialog alert = builder.create();

        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception
     * becomes false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
