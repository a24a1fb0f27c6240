/*
 * Callback that receives the phone number of a tapped call action.
 */
package co.melderix.adapters;

interface OnPhoneCallListener {

    void onPhoneCallClick(String phoneNumber);
}
