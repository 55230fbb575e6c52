/*
 * Parse-backed proposition text tagged with a language code and stored under "proposition" and
 * "lang". The static factory returns a new, unsaved instance with both fields set, and the getters
 * read the raw fields, so an unset field comes back as null.
 */
package com.torbenor.fightlist.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("DatasProposition")
public class HWMDatasProposition extends ParseObject implements Serializable {
    public String getProposition() {
        return this.getString("proposition");
    }

    public void setProposition(String aProposition) {
        this.put("proposition", aProposition);
    }

    public String getLang() {
        return this.getString("lang");
    }

    public void setLang(String aLang) {
        this.put("lang", aLang);
    }

    public static HWMDatasProposition getDatasProposition(String aProposition, String aLang) {
        HWMDatasProposition datasProposition = new HWMDatasProposition();
        datasProposition.setProposition(aProposition);
        datasProposition.setLang(aLang);

        return datasProposition;
    }
}
