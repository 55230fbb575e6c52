// Stand-in for the consent library's campaign environments.
package com.sourcepoint.cmplibrary.model;

public enum CampaignsEnv {
    PUBLIC
}
