// Stand-in for the consent library's configuration, built by SpConfigDataBuilder.
package com.lorrefen.cmplibrary.creation;

import com.lorrefen.cmplibrary.data.network.util.CampaignType;
import com.lorrefen.cmplibrary.model.CampaignsEnv;
import com.lorrefen.cmplibrary.model.MessageLanguage;

import java.util.List;

public class SpConfig {
    public final int accountId;
    public final int propertyId;
    public final String propertyName;
    public final MessageLanguage messageLanguage;
    public final CampaignsEnv campaignsEnv;
    public final long messageTimeout;
    public final List<CampaignType> campaigns;

    SpConfig(int accountId, int propertyId, String propertyName, MessageLanguage messageLanguage,
             CampaignsEnv campaignsEnv, long messageTimeout, List<CampaignType> campaigns) {
        this.accountId = accountId;
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.messageLanguage = messageLanguage;
        this.campaignsEnv = campaignsEnv;
        this.messageTimeout = messageTimeout;
        this.campaigns = campaigns;
    }
}
