package com.JaltaVik.cloudradio.host;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import java.nio.ByteBuffer;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Gives Robolectric an "audio/mpeg" decoder. Robolectric's MediaCodecList is empty, so ExoPlayer's
 * MediaCodecAudioRenderer would find no decoder. The fake turns each MP3 frame (ExoPlayer's
 * Mp3Extractor queues one frame per input buffer) into the right number of 16-bit PCM frames of
 * silence, so that timestamps and PCM byte counts agree.
 */
public final class FakeMp3Decoder implements ShadowMediaCodec.CodecConfig.Codec {
  static final String NAME = "fake.robolectric.mp3.decoder";

  /**
   * Call in @Before of every test that plays (Robolectric resets both registries after each
   * test, while ExoPlayer's static decoder cache survives from test to test in the same sandbox).
   */
  public static void register() {
    MediaCodecUtil.clearDecoderInfoCache();
    MediaFormat mp3 = new MediaFormat();
    mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder()
            .setName(NAME)
            .setIsEncoder(false)
            .setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).setIsEncoder(false).build())
            .build());
    // keyed by codec NAME: ExoPlayer uses MediaCodec.createByCodecName (a key "audio/mpeg" is ignored,
    // and then Robolectric's default 512-byte pass-through codec is used)
    ShadowMediaCodec.addDecoder(NAME, new ShadowMediaCodec.CodecConfig(
        /* inputBufferSize= */ 16 * 1024, /* outputBufferSize= */ 16 * 1024, new FakeMp3Decoder()));
  }

  private int channels = 2;

  @Override
  public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
      channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }
  }

  @Override
  public void process(ByteBuffer in, ByteBuffer out) {
    int p = in.position();
    if (in.remaining() < 4) { // end-of-stream or empty buffer
      in.position(in.limit());
      return;
    }
    int b1 = in.get(p + 1) & 0xFF;
    in.position(in.limit());
    int version = (b1 >> 3) & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
    int layer = (b1 >> 1) & 3; // 1 = III, 2 = II, 3 = I
    int samples = layer == 3 ? 384 : (layer == 2 || version == 3) ? 1152 : 576;
    int bytes = samples * channels * 2;
    for (int i = 0; i < bytes && out.hasRemaining(); i++) {
      out.put((byte) 0);
    }
  }
}
