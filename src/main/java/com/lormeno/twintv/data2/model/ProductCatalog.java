/*
 * Catalog of purchasable products that reports its catalog id as the title and its catalog name as
 * the subtitle, with a PurchaseType for how the products are bought.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.model.reference.ContentReference;

public final class ProductCatalog extends Catalog {

  private String catalogId;

  private String catalogName;

  /**
   * Constructor
   */
  public ProductCatalog(String service, String channel, String catalogId, String catalogTitle, PurchaseType purchaseType) {
    // The id and title also reach Catalog, with the type name ProductCatalog and -1 as the last
    // argument.
    super(service, channel, catalogId, "ProductCatalog", catalogTitle, -1);
    this.purchaseType = purchaseType;
    this.catalogId = catalogId;
    this.catalogName = catalogTitle;
  }

  /**
   * Constructor
   */
  public ProductCatalog(String alias, String catalogId, String catalogName, PurchaseType purchaseType) {
    // Only the alias reaches Catalog; the id and name are kept in this class alone.
    super(alias, null, null, "ProductCatalog", null, -1);
    this.purchaseType = purchaseType;
    this.catalogId = catalogId;
    this.catalogName = catalogName;
  }

  /**
   * Constructor
   *
   * @param reference
   */
  public ProductCatalog(ContentReference reference) {
    // This constructor sets none of the three fields itself.
    super(reference);
    ensureLoaded();
  }

  private PurchaseType purchaseType;

  /**
   * @return the purchaseType
   */
  public PurchaseType getPurchaseType() {
    return purchaseType;
  }

  @Override
  public String getTitle() {
    return catalogId;
  }

  @Override
  public String getSubtitle() {
    return catalogName;
  }

  public void update(String alias, String catalogName, PurchaseType purchaseType) {
    // The alias replaces the catalog id, so it becomes what getTitle returns.
    this.catalogId = alias;
    this.catalogName = catalogName;
    this.purchaseType = purchaseType;
  }

}
