/*
 * Callback told that a dragged row moved from one position to another in the list.
 */
package com.midara.dragNDrop;

public interface DropListener {
      
      void onDrop(DragNDropListView listView,int from, int to);

}
