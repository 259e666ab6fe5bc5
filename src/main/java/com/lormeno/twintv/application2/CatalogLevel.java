package com.lormeno.twintv.application2;

/**
 * The supported levels of the catalog structure.
 */
public enum CatalogLevel {
	/**
	 * Loaders in this package use LEVEL1CATALOG for the top-level view.
	 */
	LEVEL1CATALOG,
	LEVEL2CATALOG,
	LEVEL2HEADER,
	LEVEL2ITEM,
	LEVEL2SEARCHITEM,
	LEVEL3ITEM;
}
