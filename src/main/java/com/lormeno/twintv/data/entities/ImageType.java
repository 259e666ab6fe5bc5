/*
 * Kinds of image a caller can request; Promotion prefers the details image.
 */
package com.lormeno.twintv.data.entities;

public enum ImageType {
    Promotion, Detail, Overview;
}
