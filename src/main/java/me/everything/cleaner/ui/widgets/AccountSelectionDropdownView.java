/*
 * A clickable row showing the chosen email account, which opens a single-choice dialog of the
 * device's accounts followed by a no-thanks entry. Taps in the dialog only stage a choice in
 * selectedAccount and pendingIndex. OK copies that choice to savedAccount and savedIndex,
 * refreshes the label and stores the name in preferences. Cancel, back or an outside tap leaves
 * the saved pair as it was. The dialog is rebuilt from the current account list on every open.
 */
package me.everything.cleaner.ui.widgets;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.everything.cleaner.R;
import me.everything.cleaner.core.Preferences;

import unnamed.AppController;
import unnamed.DialogBuilderFactory;
import unnamed.CollectionUtils;
import unnamed.AppLog;

public class AccountSelectionDropdownView extends LinearLayout {

	private static final String TAG = AppLog.getTag(AccountSelectionDropdownView.class);

	/**
	 * The row checked when the dialog opens, starting at the first account. Index accounts.size()
	 * is the no-thanks row.
	 */
	private int savedIndex = 0;
	private int pendingIndex;
	private TextView accountText;
	private Account savedAccount;
	private Account selectedAccount;
	private AlertDialog dialog;

	public AccountSelectionDropdownView(Context context) {
		super(context);
		initView(context);
	}

	public AccountSelectionDropdownView(Context context, AttributeSet attrs) {
		super(context,  attrs);
		initView(context);
	}

	public AccountSelectionDropdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.accout_selection_view, this);
		accountText = (TextView)findViewById(R.id.account);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	private void showDialog() {
		final List<Account> accounts = AppController.getInstance().getAccounts().getAccounts();

		if(CollectionUtils.isNullOrEmpty(accounts)) {
			AppLog.warn(TAG, "Tried to show account selection dialog - but no accounts found yet");
			return;
		}
		// The dialog opens on the saved row, so OK without a tap keeps that row's account.
		pendingIndex = savedIndex;
		// A saved index at or past the list size, such as the no-thanks row, stages null.
		selectAccount(savedIndex < accounts.size() ? accounts.get(savedIndex) : null, false);
		buildDialog(accounts);
		dialog.show();
		// The stats event is sent only when the dialog actually opens, not when no accounts are
		// found.
		AppController.getInstance().getStatsSender().logEmailAccountView();
	}

	private void buildDialog(final List<Account> accounts) {
		// Every open creates a new dialog, and the dialog field keeps only the latest one.
		dialog = DialogBuilderFactory.createDialogBuilder(getContext())
		                             .setTitle(R.string.account_selection_dialog_title)
		                             .setSingleChoiceItems(buildAccountNames(accounts), savedIndex,
				                             new DialogInterface.OnClickListener() {
					                             @Override
					                             public void onClick(DialogInterface dialog, int which) {
						                             pendingIndex = which;
						                             Account selectedAccount = null;
						                             // which equals accounts.size() only for the appended
						                             // no-thanks row. With two accounts, rows 0 and 1 map
						                             // to accounts and row 2 stages null.
						                             if (which != accounts.size()) selectedAccount = accounts.get(which);
						                             selectAccount(selectedAccount, false);
					                             }
				                             })
		                             .setCancelable(true).setPositiveButton(R.string.ok_action,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int whichButton) {
								// Saves the staged row: the last tap, or the row restored in
								// showDialog if nothing was tapped.
								saveSelection();
								dialog.dismiss();

							}
						})
		                             .setNegativeButton(R.string.cancel_action,
				                             new DialogInterface.OnClickListener() {
					                             public void onClick(DialogInterface dialog,
					                                                 int whichButton) {
						                             dialog.dismiss();
					                             }
				                             }).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Builds one more name than there are accounts, so the no-thanks row sits at index
	 * accounts.size(). This matches the test in the item listener.
	 */
	private String[] buildAccountNames(final List<Account> accounts) {
		final String[] names = new String[accounts.size() + 1];

		for (int index = 0; index < accounts.size(); index++) {
			names[index] = accounts.get(index).name;
		}

		names[names.length - 1] = getResources().getString(R.string.no_thanks);
		return names;
	}

	/**
	 * With saveSelection true it saves at once, taking savedIndex from pendingIndex as the last
	 * dialog interaction left it.
	 */
	public void selectAccount(Account account, boolean saveSelection) {
		selectedAccount = account;
		if (saveSelection) {
			saveSelection();
		}
	}

	/**
	 * A null saved account shows the no-thanks text and writes nothing to preferences.
	 */
	private void saveSelection() {
		savedAccount = selectedAccount;
		savedIndex = pendingIndex;
		updateText();
		if (savedAccount != null) {
			AppController.getInstance().getPreferences().putString(Preferences.Cleaner.EMAIL, savedAccount.name);
		}
	}

	private void updateText() {
		if(savedAccount == null) {
			accountText.setText(R.string.no_thanks);
		} else {
			accountText.setText(savedAccount.name);
		}
	}
}
