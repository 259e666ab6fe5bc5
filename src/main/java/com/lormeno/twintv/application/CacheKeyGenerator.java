package com.lormeno.twintv.application;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class generates cache keys for image URIs.
 *
 */
final class CacheKeyGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {
    /**
     * Field specialCharPattern.
     */
    private Pattern specialCharPattern;
    /**
     * Field repeatedPlusPattern.
     */
    private Pattern repeatedPlusPattern;

    /**
     * Constructor.
     */
    private CacheKeyGenerator() {
            // Dots, colons, slashes, commas, percent signs, question marks, ampersands and equals
            // signs all become plus signs.
            specialCharPattern = Pattern.compile("[.:/,%?&=]");
            // Collapses runs of plus signs, e.g. "a/?b" first becomes "a++b" and then "a+b".
            repeatedPlusPattern = Pattern.compile("[+]+");
    }

    /**
     * Constructor used by the owning class.
     * @param marker byte
     */
    CacheKeyGenerator(byte marker) {
        // The marker byte is ignored; it only selects this package-private constructor.
        this();
    }

    /**
     * Generate key method.
     * @param imageUri String
     * @return key String
     */
    @Override
    public final String generate(String imageUri) {

        Uri uri = Uri.parse(imageUri);
        String actionParameter = uri.getQueryParameter("ACTION");
        String keyRoot = imageUri;
        //use the same cache key for images using the same imageId/width/height
        if ("getImage".equals(actionParameter)) {
            // For getImage the key drops the host and all other parameters, so equal image
            // parameters share one entry; a missing parameter shows up as "null".
            keyRoot = "+transformation+"
                    + uri.getQueryParameter("transformation") + "+imageId+"
                    + uri.getQueryParameter("imageId") + "+width+"
                    + uri.getQueryParameter("width") + "+height+"
                    + uri.getQueryParameter("height") + "+focalX+"
                    + uri.getQueryParameter("focalX") + "+focalY+"
                    + uri.getQueryParameter("focalY");
        }
        Matcher matcher = this.specialCharPattern.matcher(keyRoot);
        String key = matcher.replaceAll("+");
        matcher = this.repeatedPlusPattern.matcher(key);
        key = matcher.replaceAll("+");

        return key.toString();

    }
}
