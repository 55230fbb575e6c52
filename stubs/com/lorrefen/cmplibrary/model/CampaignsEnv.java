// Stand-in for the consent library's campaign environments.
package com.lorrefen.cmplibrary.model;

public enum CampaignsEnv {
    PUBLIC
}
