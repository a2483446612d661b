package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Collects the device's Google accounts off the main thread and posts them sticky when done.
 */
public class AccountsCollector {

    private final Context context;
    /**
     * volatile so other threads see the list written by the collecting thread.
     */
    private volatile List<Account> accounts;

    public AccountsCollector(Context context) {
        this.context = context;
    }

    public void collect() {
        // The account lookup runs on its own thread. The result is posted sticky so that
        // subscribers registering later still receive it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                accounts = Arrays.asList(AccountManager.get(context).getAccountsByType("com.google"));
                EventPoster.postSticky(new AccountsHolder(accounts));
            }
        }, "AccountsCollector").start();
    }

    /**
     * Also false before the collection has finished.
     */
    public boolean hasAccounts() {
        return !CollectionUtils.isNullOrEmpty(accounts);
    }

    /**
     * Null until the collection is done.
     */
    public List<Account> getAccounts() {
        return accounts;
    }
}
