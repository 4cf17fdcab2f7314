package com.briredex.app.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands out the binder of an AccountAuthenticator built in onCreate.
 */
public class BriredexPlatformService extends Service
{
    private AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent)
    {
        // onCreate runs before onBind, so authenticator is set by the time this is reached.
        return this.authenticator.getIBinder();
    }

    @Override
    public void onCreate()
    {
        this.authenticator = new AccountAuthenticator(this);
    }
}
