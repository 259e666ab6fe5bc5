/*
 * Declares an empty final class with no fields or methods.
 */
package com.lormeno.twintv.application;

final class EnumSwitchMaps
{}
