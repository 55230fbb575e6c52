// Stand-in for the Parse SDK's ParsePush: the push goes to the in-process stand-in server, which keeps it with the installations its query reaches (ParseServer.sentPushes()).
package com.parse;

import com.parse.boltsinternal.Task;

import org.json.JSONObject;

public class ParsePush {
    private ParseQuery<ParseInstallation> query;
    private JSONObject data = new JSONObject();

    public void setQuery(ParseQuery<ParseInstallation> query) {
        this.query = query;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public Task<Void> sendInBackground() {
        Parse.server().push(query != null ? query : ParseInstallation.getQuery(), data);
        return new Task<>();
    }
}
