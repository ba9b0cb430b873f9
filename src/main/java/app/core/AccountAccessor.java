/*
 * Binder interface for fetching the signed-in user's account; Stub adds nothing, so getAccount
 * stays abstract for its subclasses.
 */
package app.core;

import android.accounts.Account;
import android.os.RemoteException;

/**
 * Gives the account of the signed-in user to a bound caller.
 */
public interface AccountAccessor {
   Account getAccount() throws RemoteException;

   abstract class Stub extends android.os.Binder implements AccountAccessor {
   }
}
