/*
 * Callbacks for moving an entry from one position to another, hiding one position, or removing
 * one.
 */
package com.privavio.rgbfontflashfan.DragGrid;

public interface DragGridListener {
    void reorderItems(int originalPosition, int newPosition);
    void setHideItem(int hidePosition);
    void removeItem(int position);
}
