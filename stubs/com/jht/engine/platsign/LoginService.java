/*
 * Stand-in for the maker's sign-in service (com.jht.engine.platsign.LoginService), which can't be had
 * here: a plain Service that does nothing.
 */
package com.jht.engine.platsign;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LoginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
