// Stand-in for the consent library's configuration builder.
package com.lorrefen.cmplibrary.creation;

import com.lorrefen.cmplibrary.data.network.util.CampaignType;
import com.lorrefen.cmplibrary.model.CampaignsEnv;
import com.lorrefen.cmplibrary.model.MessageLanguage;

import java.util.ArrayList;
import java.util.List;

public class SpConfigDataBuilder {
    private int accountId;
    private int propertyId;
    private String propertyName;
    private MessageLanguage messageLanguage = MessageLanguage.ENGLISH;
    private CampaignsEnv campaignsEnv = CampaignsEnv.PUBLIC;
    private long messageTimeout;
    private final List<CampaignType> campaigns = new ArrayList<>();

    public SpConfigDataBuilder addAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public SpConfigDataBuilder addPropertyId(int propertyId) {
        this.propertyId = propertyId;
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public SpConfigDataBuilder addMessageLanguage(MessageLanguage messageLanguage) {
        this.messageLanguage = messageLanguage;
        return this;
    }

    public SpConfigDataBuilder addCampaignsEnv(CampaignsEnv campaignsEnv) {
        this.campaignsEnv = campaignsEnv;
        return this;
    }

    public SpConfigDataBuilder addMessageTimeout(long messageTimeout) {
        this.messageTimeout = messageTimeout;
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaign) {
        campaigns.add(campaign);
        return this;
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyId, propertyName, messageLanguage, campaignsEnv,
                messageTimeout, new ArrayList<>(campaigns));
    }
}
