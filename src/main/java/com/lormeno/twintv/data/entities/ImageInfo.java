/*
 * Describes an image by base URL, name and focal point; spaces in both strings are stored as %20
 * and the strings are interned. getUrl joins them, and BaseItem uses the name and focal point for
 * scale-and-crop requests.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class ImageInfo implements Serializable {

    private String baseUrl;
    private String name;
    private String extra;
    private int focalX;
    private int focalY;


    public ImageInfo(String baseUrl, String imageName, int focalX, int focalY) {
        super();
        this.baseUrl = baseUrl == null ? null : baseUrl.replaceAll(" ", "%20").intern();
        this.name = imageName == null ? imageName : imageName.replaceAll(" ", "%20").intern();
        this.extra = null;
        this.focalX = focalX;
        this.focalY = focalY;
    }


    /**
     * Example: base root and name my pic.jpg give root/my%20pic.jpg; without a base, only the name
     * is returned.
     */
    public final String getUrl() {
        return this.baseUrl == null ? this.name : this.baseUrl + "/" + this.name;
    }

    public final String getName() {
        return this.name;
    }

    public final int getFocalX() {
        return this.focalX;
    }

    public final int getFocalY() {
        return this.focalY;
    }
}
