/*
 * Implemented by the fragments that change once a tip is bought; MainActivity.onSKUPurchased
 * tells each of them the tip's SKU.
 */
package au.com.soltedex.tidetimesau.ui;

public interface IPurchaseUpdatedListener
{
    void onPurchaseUpdated(String sku);
}
