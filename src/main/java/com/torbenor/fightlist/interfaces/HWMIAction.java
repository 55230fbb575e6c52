/*
 * Single-method callback, called with no arguments, that carries a click action.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIAction {

    public void onClick ();
}
