package co.melderix.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.melderix.utils.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the Retrofit implementation of APIService, built once on Config.serverURL with a Gson
 * converter for the JSON bodies and responses.
 */
public class ApiClient {

    private static APIService apiService;

    public static APIService getRetrofitClient(Context context) {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(Config.serverURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does by itself on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(APIService.class);
        }
        return apiService;
    }
}
