package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A region of the operator (called a profile where the phone number is read), with its catalogs.
 * The default language is not kept.
 */
public final class Community implements Serializable {
    private String id;
    private String name;
    private String phoneNumber;
    private List catalogs;

    public Community(String id, String name, String defaultLanguage, String phoneNumber) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final List getCatalogs() {
        return this.catalogs;
    }

    public final void setCatalogs(List catalogs) {
        this.catalogs = catalogs;
    }
}
