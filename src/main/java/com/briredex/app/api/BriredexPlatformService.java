package com.briredex.app.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that hands out the binder of an AccountAuthenticator built in onCreate.
 */
public class BriredexPlatformService extends Service
{
    private AccountAuthenticator binder;

    @Override
    public IBinder onBind(Intent intent)
    {
        // onCreate runs before onBind, so binder is set by the time this is reached.
        return this.binder.getIBinder();
    }

    @Override
    public void onCreate()
    {
        this.binder = new AccountAuthenticator(this);
    }
}
