package com.torbenor.fightlist.utility;

import com.parse.ParseObject;

/**
 * Package-private callback that pulls some value out of a ParseObject and returns it as a plain
 * Object for the caller to cast.
 */
interface HWMIParseObjectGetter {

    Object get(ParseObject object);
}
