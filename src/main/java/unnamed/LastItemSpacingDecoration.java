/*
 * Adds empty space one list-item height tall below the last adapter item only, leaving that much
 * room after the end of the list.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.everything.cleaner.R;

public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items only position 4 gets the bottom offset, and other rows keep the zero rect
        // they are passed.
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (itemPosition == (itemCount - 1)) {
            int heightPixels = parent.getResources().getDimensionPixelSize(R.dimen.list_item_height);
            outRect.set(0, 0, 0, heightPixels);
        }
    }

}
