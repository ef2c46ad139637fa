// The Unity game's part, in the plainest host: its activity is the one the SDK works over,
// permission answers go on to the bridge, and the game starts the SDK through it.
package host;

import android.app.Activity;
import android.os.Bundle;

import com.solsavio.NtModule;
import com.unity3d.player.UnityPlayer;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        NtModule.AppStartup("{}");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NtModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
