/*
 * Callback with one method that receives an ArrayList of CustomerInfo.
 */
package co.melderix.utils;

import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public interface UtilsCallback {
    void sortCallback(ArrayList<CustomerInfo> sortedCustomerInfos);
}
