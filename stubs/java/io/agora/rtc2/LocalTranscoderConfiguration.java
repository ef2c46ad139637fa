// Stand-in for Agora RTC's io.agora.rtc2 API (a device and a cloud service that can't run here): a
// plain in-process stand-in. Only a type in the handler's onLocalVideoTranscoderError.
package io.agora.rtc2;

public class LocalTranscoderConfiguration {
    public static class TranscodingVideoStream {
    }
}
