/*
 * Parse-backed record pairing a user with a list of answer maps stored under the "answers" key.
 * The static factory sets both fields on a new, unsaved instance. The getter casts whatever is
 * stored, so an object that was never given answers returns null.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ParseClassName("Answer")
public class HWMAnswer extends ParseObject implements Serializable {
    public HWMUser getUser() {
        return (HWMUser) getParseObject("user");
    }

    public void setUser(HWMUser aUser) {
        put("user", aUser);
    }

    public ArrayList<Map<String, Object>> getAnswers() {
        return (ArrayList<Map<String, Object>>) get("answers");
    }

    /**
     * The setter takes HashMap entries and the getter hands back Map entries, but both use the
     * same "answers" key.
     */
    public void setAnswers(ArrayList<HashMap<String, Object>> anAnswers) {
        put("answers", anAnswers);
    }

    public static HWMAnswer getAnswer(HWMUser aUser, ArrayList<HashMap<String, Object>> anAnswers) {
        HWMAnswer newAnswer = new HWMAnswer();
        newAnswer.setAnswers(anAnswers);
        newAnswer.setUser(aUser);

        return newAnswer;
    }
}
