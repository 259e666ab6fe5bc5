/*
 * Pairs an image URL, which may be null, with a cacheable flag; equality and hashing use both
 * fields.
 */
package com.lormeno.twintv.data.entities;

public final class ImageUrl {
    public boolean cacheable;
    public String url;

    public ImageUrl(String url, boolean cacheable) {
        super();
        this.url = url;
        this.cacheable = cacheable;
    }

    @Override
    public final int hashCode() {
        int result = (this.url == null) ? 0 : this.url.hashCode();
        result += 31;
        int flag = this.cacheable ? 1231 : 1237;
        return (result * 31) + flag;
    }

    /**
     * Two null urls count as equal; otherwise the strings and the flags must both match.
     */
    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(other == null) {
                result = false;
            } else if(this.getClass() != other.getClass()) {
                result = false;
            } else {
                ImageUrl imageUrl = (ImageUrl)other;
                if(this.url == null) {
                    if(imageUrl.url != null) {
                        return false;
                    }
                } else if(!this.url.equals(imageUrl.url)) {
                    return false;
                }
                if(this.cacheable != imageUrl.cacheable) {
                    result = false;
                }
            }
        }

        return result;
    }
}
