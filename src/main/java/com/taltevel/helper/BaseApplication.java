/*
 * An Application subclass that adds no behaviour of its own.
 */
package com.taltevel.helper;

import android.app.Application;

public class BaseApplication extends Application {
}
