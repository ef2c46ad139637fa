package com.solsavio;

/**
 * The bridge's implementation base: every call the game makes, doing nothing unless a subclass
 * gives it work.
 */
public class NtModuleImpl {

    public void reinitialize() {
    }

    public void AppStartup(String strJsonOrGid) {
    }

    public void AuthLogin(String strJsonOrGid) {
    }

    public void AuthLogout(String strJsonOrGid) {
    }

    public void SwitchAccount(String strJsonOrGid) {
    }

    public void callSpecailFunc(String strJsonOrGid) {
    }

    public void showExitDialog() {
    }

    public void GameEvent(String strJsonOrGid) {
    }

    public void GetProductData(String strJsonOrGid) {
    }

    public void BuyProduct(String strJsonOrGid) {
    }

    public void OnBuyProductFinished() {
    }

    public void DeleteAccount(String strJsonOrGid) {
    }

    public void ShowUserInformation() {
    }
}
