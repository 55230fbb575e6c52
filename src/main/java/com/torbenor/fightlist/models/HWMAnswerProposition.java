/*
 * Parse-backed answer proposition that links a question to a small map of string values stored
 * under "values". The static factory builds that map from the proposition text and from the
 * question's filter, then attaches it. setSetId writes a "setId" field that this class never reads
 * back.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.HashMap;

@ParseClassName("AnswerProposition")
public class HWMAnswerProposition extends ParseObject {
    public HWMQuestion getQuestion() {
        return (HWMQuestion) getParseObject("question");
    }

    public void SetQuestion(HWMQuestion question) {
        put("question", question);
    }

    public HashMap<String, String> getValues() {
        return (HashMap<String, String>) get("values");
    }

    public void SetValues(HashMap<String, String> values) {
        put("values", values);
    }

    public void setSetId(String value) {
        put("setId", value);
    }

    /**
     * The question must be non-null because its filter is read, and the proposition must be
     * non-empty because its first character is taken.
     */
    public static HWMAnswerProposition getAnswerProposition(HWMQuestion question, String proposition) {
        HWMAnswerProposition answerProposition = new HWMAnswerProposition();
        answerProposition.SetQuestion(question);

        HashMap<String, String> values = new HashMap<>();
        values.put("V", proposition); // Value
        // Keeps only the first character, upper-cased; for example "paris" gives "P".
        values.put("L", proposition.substring(0, 1).toUpperCase()); // Letter

        // The filter's key and value are copied in only when both are set. A filter whose key is
        // "V" or "L" replaces the entry written above.
        HWMFilter filter = question.getFilter();
        if (filter != null && filter.getKey() != null && filter.getValue() != null) {
            values.put(filter.getKey(), filter.getValue());
        }

        answerProposition.SetValues(values);

        return answerProposition;
    }
}
