/*
 * Serves an account over Binder after checking the caller's UID, and offers a static helper that
 * reads the account from any accessor under this process's own identity.
 */
package app.core;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;

public final class CallerAccountStub
  extends AccountAccessor.Stub
{
  private int lastVerifiedUid;
  
  public static Account fetchAccount(AccountAccessor accessor)
  {
    if (accessor == null) {
      return null;
    }
    // Clearing the identity makes the call run as this process; the finally block restores it even
    // when the call fails.
    long identityToken = Binder.clearCallingIdentity();
    try
    {
      return accessor.getAccount();
    }
    catch (RemoteException e)
    {
      return null;
    }
    finally
    {
      Binder.restoreCallingIdentity(identityToken);
    }
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof CallerAccountStub)) {
      return false;
    }
    // Distinct instances hold no account to compare, so they are not equal.
    return false;
  }
  
  @Override
  public final Account getAccount()
  {
    int callingUid = Binder.getCallingUid();
    // A UID that already passed is remembered, so repeat calls from it skip the check.
    if (callingUid != this.lastVerifiedUid)
    {
      if (!GmsUidVerifier.isGooglePlayServicesUid(null, callingUid)) {
        throw new SecurityException("Caller is not GooglePlayServices");
      }
      this.lastVerifiedUid = callingUid;
    }
    return null;
  }
}
