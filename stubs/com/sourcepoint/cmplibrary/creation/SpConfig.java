// Stand-in for the consent library's configuration, built by SpConfigDataBuilder: the campaigns, the one part the stand-in reads.
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.data.network.util.CampaignType;

import java.util.List;

public class SpConfig {
    public final List<CampaignType> campaigns;

    SpConfig(List<CampaignType> campaigns) {
        this.campaigns = campaigns;
    }
}
