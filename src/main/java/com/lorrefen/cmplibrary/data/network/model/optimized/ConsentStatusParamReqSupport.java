package com.lorrefen.cmplibrary.data.network.model.optimized;

public class ConsentStatusParamReqSupport { }
