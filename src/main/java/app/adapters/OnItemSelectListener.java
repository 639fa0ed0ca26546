/*
 * Callback that receives the index of a chosen item.
 */
package app.adapters;

public interface OnItemSelectListener {
	void onSelect(int index);
}
