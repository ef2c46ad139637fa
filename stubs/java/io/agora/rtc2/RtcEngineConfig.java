// Stand-in for Agora RTC's io.agora.rtc2 API (a device and a cloud service that can't run here): a
// plain in-process stand-in. What RtcEngine.create reads.
package io.agora.rtc2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public int mChannelProfile;
    public int mAudioScenario;
    public IRtcEngineEventHandler mEventHandler;
    public List<String> mExtensionList = new ArrayList<>();

    public void addExtension(String name) {
        mExtensionList.add(name);
    }
}
