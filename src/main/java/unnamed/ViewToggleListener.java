/*
 * Callback told when a view is shown or hidden, with its new visibility.
 */
package unnamed;

import android.view.View;

public interface ViewToggleListener {

    public void onViewToggled(View view, boolean visible);

}
