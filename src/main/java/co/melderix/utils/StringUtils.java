/*
 * Splits a "+"-prefixed phone number into its calling code and the rest, using a digit-prefix
 * table to decide whether the code has one, two or three digits.
 */
package co.melderix.utils;

public class StringUtils {
    public static String getOnlyCountryCode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return phoneNumber;

        try {
            if (phoneNumber.startsWith("+") && phoneNumber.length() > 2) {
                // "+447700900123" gives a code length of 2, and substring(0, 3) is "+44". "+99"
                // asks for index 4 of a 3-character string, so the exception is swallowed and
                // "+99" comes back unchanged.
                phoneNumber = phoneNumber.substring(0, countryCodeLength(phoneNumber) + 1);
            }
        } catch (Exception e){}

        return phoneNumber;
    }

    public static String getOnlyPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty())
            return phoneNumber;

        try {
            if (phoneNumber.startsWith("+") && phoneNumber.length() > 3) {
                phoneNumber = phoneNumber.substring(countryCodeLength(phoneNumber) + 1, phoneNumber.length()).trim();
            }
        } catch (Exception e){}

        return phoneNumber;
    }

    // Calling codes are prefix-free: 1 and 7 have one digit, these two-digit ones two, all others three.
    private static int countryCodeLength(String phoneNumber) {
        if (phoneNumber.matches("\\+[17].*")) return 1;
        if (phoneNumber.matches("\\+(2[07]|3[0-469]|4[013-9]|5[1-8]|6[0-6]|8[1246]|9[0-58]).*")) return 2;
        return 3;
    }
}
