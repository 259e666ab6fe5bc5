package com.lormeno.twintv.data.entities;

import java.io.Serializable;

/**
 * A genre text, looked up by its DVB genre (key) or TV-Anytime genre (alias). The id is not kept.
 */
public final class Category implements Serializable {
    private String key;
    private String alias;
    private String value;

    public Category(String id, String dvbGenre, String tvaGenre, String title) {
        this.key = dvbGenre;
        this.alias = tvaGenre;
        this.value = title;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final String getValue() {
        return this.value;
    }
}
