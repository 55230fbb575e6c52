/*
 * Reports a validity check as three flags: deep validation, Parse authorization and connection
 * authorization.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIValidity {

    public void onCompletion (boolean deepValidation, boolean authorizeParse, boolean authorizeConnection);
}
