/*
 * Carries a list of device accounts, keeping the given list as is for getAccounts.
 */
package unnamed;

import android.accounts.Account;

import java.util.List;

public class AccountsHolder {
	private List<Account> accounts;

	public AccountsHolder(List<Account> accounts) {
		this.accounts = accounts;
	}

	public List<Account> getAccounts() {
		return accounts;
	}
}
