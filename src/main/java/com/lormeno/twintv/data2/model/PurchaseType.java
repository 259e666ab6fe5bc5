/*
 * How a ProductCatalog's products are paid for; each catalog holds one.
 */
package com.lormeno.twintv.data2.model;

public enum PurchaseType {
  transaction,
  free,
  subscription,
  unknown
}
