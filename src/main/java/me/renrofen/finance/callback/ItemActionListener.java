/*
 * Callback reporting an action code on the item at a position, with its data.
 */
package me.renrofen.finance.callback;

public interface ItemActionListener {
    void onItemAction(int action, int position, Object data);
}
