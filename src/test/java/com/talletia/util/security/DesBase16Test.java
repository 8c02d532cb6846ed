package com.talletia.util.security;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login's password rule: 3DES with the padded key, carried as hex, read back by the same key. */
public class DesBase16Test
{
    @Test
    public void authenticatorRoundTripsThroughHex()
    {
        // As IPTVLogin builds it: the password padded with '0' to 24 characters is the key.
        byte[] key = "secret000000000000000000".getBytes(StandardCharsets.US_ASCII);
        String text = "12345678$token$user$dev$10.0.0.2$AA:BB$$dev$$CTC";
        String hex = Base16.encode(DES.encrypt(key, text.getBytes(StandardCharsets.US_ASCII), "DESede"));

        assertTrue(hex, hex.matches("[0-9A-F]+") && hex.length() % 16 == 0);
        assertEquals(text, new String(DES.decrypt(key, Base16.decode(hex.toLowerCase()), "DESede"),
                StandardCharsets.US_ASCII));
        // Another key cannot read it back.
        byte[] other = DES.decrypt("other00000000000000000000".getBytes(), Base16.decode(hex), "DESede");
        assertTrue(other == null || !text.equals(new String(other, StandardCharsets.US_ASCII)));
    }

    @Test
    public void hexRejectsWhatIsNotHex()
    {
        assertArrayEquals(new byte[] {0x0f, (byte) 0xa0}, Base16.decode("0FA0"));
        assertNull(Base16.decode("0FA"));
        assertNull(Base16.decode("zz"));
        assertNull(DES.encrypt(null, new byte[1], "DESede"));
    }
}
