/*
 * Places a call to a number fixed in the code as soon as it is created, and falls back to the
 * dialer with the number filled in when ACTION_CALL throws SecurityException.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class EmptyActivityForCalling extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        String phoneNumber = "5550100456";


        // Only the text before the first comma is kept, with surrounding spaces trimmed.
        Uri number = Uri.parse("tel: "+ phoneNumber.split(",")[0].trim());

        Intent callIntent = new Intent(Intent.ACTION_CALL, number);
        callIntent.setData(number);
        try {
            startActivity(callIntent);
        } catch (SecurityException e) {
            startActivity(new Intent(Intent.ACTION_DIAL, number));
        }

    }
}
