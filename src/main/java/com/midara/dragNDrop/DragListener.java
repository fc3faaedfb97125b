/*
 * Callbacks for dragging a list row: start and stop receive the row's view, and each move receives
 * the coordinates and the list.
 */
package com.midara.dragNDrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
      
      void onDrag(int x, int y, ListView listView);
      void onStartDrag(View itemView);
      void onStopDrag(View itemView);

}
