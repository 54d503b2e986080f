/*
 * Eager singleton holding the index of the current module. BaseActivity.launchActivity sets it,
 * and ModulesListArrayAdapter reads it to highlight the matching row; it starts at 0.
 */
package no.lorlalor.inf5750.assignment3.util;

/**
 * Singleton for storing global variables   
 */
public class Globals {
    private static Globals mGlobals = new Globals();
    
    private int mCurrentModule = 0;
    
    public static Globals getGlobals() {
        return mGlobals;
    }
    
    private Globals() {}
    
    public int getCurrentModule() {
        return mCurrentModule;
    }
    
    public void setCurrentModule(int newModule) {
        mCurrentModule = newModule;
    }
}
