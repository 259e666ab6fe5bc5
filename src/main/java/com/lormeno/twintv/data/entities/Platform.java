/*
 * Client platforms that ClientPlatform resolves by exact constant name.
 */
package com.lormeno.twintv.data.entities;

public enum Platform
{
    HTML, 
    Android, 
    iOS, 
    ZappScript;
}
