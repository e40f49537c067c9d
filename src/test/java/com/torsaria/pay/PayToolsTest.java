/*
 * Checks two PayTools rules. DES parameter encoding must round-trip through DesCipher, both with a
 * key from StringDecoder and with the plain key 12345678. XML replies must parse to trimmed tag
 * values, with null for a missing or empty tag and for text that is not XML.
 */
package com.torsaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The rules every request rests on: the DES parameter encoding and the reading of XML replies. */
@RunWith(RobolectricTestRunner.class)
public class PayToolsTest {

    @Test
    public void desParameterRoundTrip() {
        String key = StringDecoder.decode("5qNBMgKfurbO63QyiPnRyQ==");
        String encoded = PayTools.getDesEncodeString("订单-42 & more", key);
        // The encoded text must differ from the input, and decrypting with the same key must
        // restore it, non-ASCII characters and the ampersand included.
        assertNotEquals("订单-42 & more", encoded);
        assertEquals("订单-42 & more", new DesCipher(key).decrypt(encoded));
        assertEquals("user_9", PayTools.getDesDecodeString(new DesCipher("12345678").encrypt("user_9"), "12345678"));
    }

    @Test
    public void readsTrimmedTagAndMissingTag() {
        Document doc = PayTools.buildDocument("<Root><Result_Code> 0000 </Result_Code><Empty></Empty></Root>");
        assertEquals("0000", PayTools.getNodeTrimValue(doc.getElementsByTagName("Result_Code")));
        assertNull(PayTools.getNodeTrimValue(doc.getElementsByTagName("TransNumber")));
        assertNull(PayTools.getNodeTrimValue(doc.getElementsByTagName("Empty")));
        assertNull(PayTools.buildDocument("not xml"));
    }
}
