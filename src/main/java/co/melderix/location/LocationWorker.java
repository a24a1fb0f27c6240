package co.melderix.location;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.melderix.services.MyHttpClient;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Periodic background capture scheduled by AttendanceStartEnd: each run sends the current location
 * to the server. As the attendance screen tells the user, locations are captured until 8pm and only
 * while both location and data are on.
 */
public class LocationWorker extends Worker {

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // WorkManager may start the app's process just for this run, before any screen has set up
        // the session that the default parameters are read from.
        if (SessionManager.context == null) {
            new SessionManager(getApplicationContext());
        }
        GpsTracker gps = new GpsTracker(getApplicationContext());
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 20 && gps.canGetLocation()
                && Utils.isInternetConnected(getApplicationContext())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("lat", gps.getLatitude() + ""));
            params.add(new BasicNameValuePair("lon", gps.getLongitude() + ""));
            new MyHttpClient().sendGetRequest(Config.saveUserLocationAPIJSON, params);
        }
        return Result.success();
    }
}
