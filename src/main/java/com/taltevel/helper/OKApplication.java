/*
 * Sets up the Logger with the application context once the base class has finished its own
 * startup.
 */
package com.taltevel.helper;

import com.taltevel.helper.utils.Logger;

public class OKApplication extends BaseApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(getApplicationContext());
        Logger.d("OKApplication onCreate !");
    }
    
}
