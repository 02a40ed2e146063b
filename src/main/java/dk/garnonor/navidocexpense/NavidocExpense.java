/*
 * Application class that stores itself in the static appContext at startup and installs multidex
 * support.
 */
package dk.garnonor.navidocexpense;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class NavidocExpense extends MultiDexApplication {
    public static NavidocExpense instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        MultiDex.install(this);
    }

}
