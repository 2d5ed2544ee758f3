/*
 * Test shadow for MediaPlayer that registers each WAV source's duration with ShadowMediaPlayer
 * before the usual setDataSource runs, and that makes prepare asynchronous. A test must idle the
 * main looper, as Host.await does, before the prepared listener runs.
 */
package com.gartalin.onlineringtone;

import android.media.MediaPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of the media player, which Robolectric does not decode: the duration of a WAV
 * source is read from its header, as a device decodes it, and "prepared" is reported through the
 * player's handler on the thread that made it, as a device reports it.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        // A canonical WAV header is 44 bytes long; readFully fails if the source is shorter.
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new URL(path).openStream())) {
            in.readFully(header);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // In that header the data size sits at offset 40 and the byte rate at offset 28. So 88200
        // bytes at 44100 bytes a second give 2000 ms, and the long product keeps size × 1000 from
        // overflowing.
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void prepare() {
        getHandler().post(this::invokePreparedListener);
    }
}
