// Stand-in for the consent library's configuration builder: keeps the campaigns; account, property, language, environment and timeout mean nothing here.
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.data.network.util.CampaignType;
import com.sourcepoint.cmplibrary.model.CampaignsEnv;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.ArrayList;
import java.util.List;

public class SpConfigDataBuilder {
    private final List<CampaignType> campaigns = new ArrayList<>();

    public SpConfigDataBuilder addAccountId(int accountId) {
        return this;
    }

    public SpConfigDataBuilder addPropertyId(int propertyId) {
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        return this;
    }

    public SpConfigDataBuilder addMessageLanguage(MessageLanguage messageLanguage) {
        return this;
    }

    public SpConfigDataBuilder addCampaignsEnv(CampaignsEnv campaignsEnv) {
        return this;
    }

    public SpConfigDataBuilder addMessageTimeout(long messageTimeout) {
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaign) {
        campaigns.add(campaign);
        return this;
    }

    public SpConfig build() {
        return new SpConfig(new ArrayList<>(campaigns));
    }
}
