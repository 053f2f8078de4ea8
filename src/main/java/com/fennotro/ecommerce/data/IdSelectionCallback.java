/*
 * Callback interface that receives one Integer value through onIdSelected.
 */
package com.fennotro.ecommerce.data;

public interface IdSelectionCallback {
    void onIdSelected(Integer count);
}
