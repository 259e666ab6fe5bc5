/*
 * Empty class with no fields or methods, and not serializable.
 */
package com.lormeno.twintv.data.entities;

public final class Placeholder {

}
