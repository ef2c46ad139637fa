package me.jessyan.autosize.unit;

/**
 * Stand-in for AndroidAutoSize's UnitsManager (the library is not served): whether dp and sp are
 * rescaled.
 */
public class UnitsManager {
    private boolean supportDP = true;
    private boolean supportSP = true;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public boolean isSupportDP() {
        return supportDP;
    }

    public boolean isSupportSP() {
        return supportSP;
    }
}
