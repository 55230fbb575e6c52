/*
 * Generic callback that receives a typed object list and a ParseException in one call.
 */
package com.torbenor.fightlist.interfaces;

import com.parse.ParseException;

import java.util.List;

public interface HWMIPerformAction<T> {

    public void perform(List<T> objects, ParseException exception);
}
