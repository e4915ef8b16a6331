/*
 * Reads the campaign id and name, the action URL and the custom data from a clicked message and
 * its action once, in the constructor, and returns them through getters.
 */
package com.eldelia.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.Map;

/**
 * The values of a clicked in-app message that are handed on to the game.
 */
public class FIAMDisplayMessage {

    private final String campaignId;
    private final String campaignName;
    private final String actionUrl;
    /**
     * Holds the message's own map, not a copy. The constructor dereferences the message, its
     * metadata and the action, so none of them may be null.
     */
    private final Map<String, String> data;

    public FIAMDisplayMessage(InAppMessage inAppMessage, Action action) {
        this.campaignId = inAppMessage.getCampaignMetadata().getCampaignId();
        this.campaignName = inAppMessage.getCampaignMetadata().getCampaignName();
        this.actionUrl = action.getActionUrl();
        this.data = inAppMessage.getData();
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Map<String, String> getData() {
        return data;
    }
}
