/*
 * Two lookup tables turn enum constants into fixed case numbers. Each array is indexed by a
 * constant's ordinal and holds a 1-based number, so code can switch on stable integers even if the
 * enums are reordered. The static block fills both once, when the class is first loaded, and slots
 * for constants not listed stay 0.
 */
package com.lormeno.twintv.application;

/**
 * Maps TitleBarElement (the spinners) and CatalogLevel enumerations to their switch indices.
 *
 */
final class CatalogSwitchMap {
    /**
     * Field $SwitchMap$com$lormeno$twintv$data2$model$SpinnerType.
     */
    static final int[] $SwitchMap$com$lormeno$twintv$data2$model$SpinnerType = new int[com.lormeno.twintv.data2.model.TitleBarElement.values().length];

    /**
     * Field $SwitchMap$com$lormeno$twintv$application2$CatalogLevel.
     */
    static final int[] $SwitchMap$com$lormeno$twintv$application2$CatalogLevel;

    static {

        // A constant missing from TitleBarElement at run time throws NoSuchFieldError here.
        // Catching it leaves that slot at 0 instead of failing class initialisation, and the same
        // guard wraps every entry below.
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$SpinnerType[com.lormeno.twintv.data2.model.TitleBarElement.CatalogSpinner.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$SpinnerType[com.lormeno.twintv.data2.model.TitleBarElement.ChildCatalogSpinner.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        // Sized from CatalogLevel.values(), so every CatalogLevel ordinal is a valid index, even
        // for levels that get no number.
        $SwitchMap$com$lormeno$twintv$application2$CatalogLevel = new int[com.lormeno.twintv.application2.CatalogLevel.values().length];
        try {
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL1CATALOG.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL2CATALOG.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL2HEADER.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL2ITEM.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL2SEARCHITEM.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            // LEVEL3ITEM takes the last number, 6; the five levels before it hold 1 to 5 in the
            // order written here, whatever their ordinals are.
            $SwitchMap$com$lormeno$twintv$application2$CatalogLevel[com.lormeno.twintv.application2.CatalogLevel.LEVEL3ITEM.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
    }
}
