package co.melderix.utils;

public class StringUtils {
    public static String getOnlyCountryCode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return phoneNumber;

        try {
            if (phoneNumber.startsWith("+") && phoneNumber.length() > 2) {
                phoneNumber = phoneNumber.substring(0, 3);
            }
        } catch (Exception e){}

        return phoneNumber;
    }

    public static String getOnlyPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return phoneNumber;

        try {
            if (phoneNumber.startsWith("+") && phoneNumber.length() > 3) {
                phoneNumber = phoneNumber.substring(3, phoneNumber.length());
            }
        } catch (Exception e){}

        return phoneNumber;
    }
}
