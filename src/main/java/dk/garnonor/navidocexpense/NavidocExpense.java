package dk.garnonor.navidocexpense;

import android.content.Context;

import dex.DexApplication;
import dex.DexLoader;

public class NavidocExpense extends DexApplication {
    public static NavidocExpense instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        DexLoader.install(this);
    }

}
