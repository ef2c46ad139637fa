// Stand-in for Agora RTC's io.agora.rtc2 API (a device and a cloud service that can't run here): a
// plain in-process stand-in. The role options passed to onClientRoleChanged.
package io.agora.rtc2;

public class ClientRoleOptions {
    public int audienceLatencyLevel;
}
