/*
 * Declares an empty public class with only the implicit no-argument constructor.
 */
package com.sourcepoint.cmplibrary.data.network.model.optimized;

public class ConsentStatusParamReqSupport { }
