/*
 * An empty holder class with no members and only the default constructor.
 */
package com.lormeno.twintv.data2.contract;

public final class Contracts
{
}
