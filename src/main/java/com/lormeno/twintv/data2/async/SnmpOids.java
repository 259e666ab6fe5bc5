/*
 * Holds four SNMP4J object identifiers that share one prefix and differ only in their last arc,
 * which runs from 1 to 4 in field order.
 */
package com.lormeno.twintv.data2.async;

import org.snmp4j.smi.OID;

public final class SnmpOids
{
    public static final OID stbStatusOid = new OID(new int[]{1, 3, 6, 1, 4, 1, 36064, 1, 4, 1, 1});
    public static final OID stbEventOid = new OID(new int[]{1, 3, 6, 1, 4, 1, 36064, 1, 4, 1, 2});
    public static final OID stbCommandOid = new OID(new int[]{1, 3, 6, 1, 4, 1, 36064, 1, 4, 1, 3});
    public static final OID stbInfoOid = new OID(new int[]{1, 3, 6, 1, 4, 1, 36064, 1, 4, 1, 4});

    public SnmpOids()
    {
    }
}
