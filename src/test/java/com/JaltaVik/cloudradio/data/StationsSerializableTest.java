/*
 * Writes a StationsSerializable with Java serialization and reads it back. The test checks that
 * the plain stream URL does not appear anywhere in the written bytes, and that the object read
 * back still returns the plain values from its getters.
 */
package com.JaltaVik.cloudradio.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StationsSerializableTest {

    @Test
    public void keepsItsFieldsEncryptedAndGivesThemBackPlain() throws Exception {
        StationsSerializable station = new StationsSerializable(7, "ST7", "Radio Seven", "slogan", "101.7", "FM",
                "http://radio7.example", "@radio7", "logo7.png", "Helsinki", "FI", "news", "a@radio7.example", "123",
                "street 1", "Finnish", "12", "3", "News", "31", "Uusimaa", "Europe/Helsinki", "+2", "G", 70,
                "http://radio7.example/live.mp3", "128", "mp3", "1", null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(station);
        }
        // ISO-8859-1 maps each byte to exactly one char, so any ASCII run in the bytes shows up in
        // the string; -1 means the URL is nowhere in the stream.
        assertEquals(-1, bytes.toString("ISO-8859-1").indexOf("radio7.example/live.mp3"));
        StationsSerializable read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (StationsSerializable) in.readObject();
        }

        // A sample of fields of each kind, an int, several strings and the link id, to check they
        // survive the round trip.
        assertEquals(7, read.getStationId());
        assertEquals("Radio Seven", read.getName());
        assertEquals("Europe/Helsinki", read.getTz());
        assertEquals(70, read.getLink_id());
        assertEquals("http://radio7.example/live.mp3", read.getListen_url());
        assertEquals("1", read.getIs_direct());
        assertEquals("FI", read.getCountryCode());
    }
}
