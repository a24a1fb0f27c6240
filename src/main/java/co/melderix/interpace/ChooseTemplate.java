/*
 * Callback that passes a CustomerInfo together with a template type string.
 */
package co.melderix.interpace;

import co.melderix.models.CustomerInfo;

public interface ChooseTemplate {
    void chooseTemplate(CustomerInfo customerInfo, String templateType);
}
