/*
 * Splits a phone number into a calling code and a national number with libphonenumber. Null or
 * empty input yields null. Input without a leading "+" comes back as-is in phoneNumber, with
 * countryCode left null. For "+" input, the result is filled with the parsed code (prefixed with
 * "+") and the national number. If parsing fails, the result keeps the original string and a null
 * countryCode.
 */
package co.melderix.utils;

import android.content.Context;
import android.util.Log;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Locale;

public class ValidatePhoneNumber {
    private final String TAG = "ValidatePhoneNumber";

    private final Context context;
    public ValidatePhoneNumber(Context context) {
        this.context = context;
    }

    public class PhoneNumber {
        public String countryCode = null;
        public String phoneNumber = null;
    }

    public PhoneNumber validate(String originalPhoneNumber) {
        // Validate the phone number
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        if (originalPhoneNumber == null || originalPhoneNumber.length() == 0)
            return null;

        PhoneNumber result = new PhoneNumber();
        result.phoneNumber = originalPhoneNumber;

        if (!originalPhoneNumber.startsWith("+")) {
            // Seems to be number without country code, either format properly while saving to db or call it with this number without country code

        } else {
            // The default locale's region is only a fallback; with a leading "+", the number's own
            // calling code decides.
            String countryCodeStr = Locale.getDefault().getCountry();

            try {
                Phonenumber.PhoneNumber number = phoneUtil.parse(originalPhoneNumber, countryCodeStr);
                // String.valueOf on this long drops any leading zero of the national number.
                long phoneNumberLong = number.getNationalNumber();
                result.countryCode = "+" + number.getCountryCode();
                result.phoneNumber = String.valueOf(phoneNumberLong);

            } catch (NumberParseException e) {
                e.printStackTrace();
                Log.e(TAG, "error during parsing a number: " + e.getMessage());
            }
        }

        return result;
    }
}
