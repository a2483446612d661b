/*
 * Supplies alert dialog builders that always use the light AppCompat theme, whatever theme the
 * given context carries.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import me.everything.cleaner.R;

public class DialogBuilderFactory {

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.Theme_AppCompat_Light));
	}

}
