/*
 * Callback told that the row at a given position was removed from a drag-and-drop list.
 */
package com.midara.dragNDrop;

public interface RemoveListener {
      
      void onRemove(DragNDropListView listView, int which);

}
