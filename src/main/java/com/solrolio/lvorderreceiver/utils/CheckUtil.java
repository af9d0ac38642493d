package com.solrolio.lvorderreceiver.utils;

/**
 * Input checks shared by the login, register and forgot-password screens.
 */
public class CheckUtil {

    /**
     * True for an 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so "+86" or spaces fail; null gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
