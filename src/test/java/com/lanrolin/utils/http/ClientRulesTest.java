/*
 * Checks the client's request and failure contracts against the server the base class runs. AES
 * text must round-trip only under the key that made it, and a signed GET with parameters must come
 * back with a URL list the parser can store. Every failure must arrive through onFailure with its
 * own code: an HTTP error, no listener, a non-success code in the reply, or a reply the callback
 * cannot decode. Requests finish asynchronously, so each case hands the client a Recorder or its
 * own callback and blocks on it before asserting.
 */
package com.lanrolin.utils.http;

import com.lanrolin.model.UrlConfigParser;
import com.lanrolin.utils.AesCipher;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ClientRulesTest extends ApiTestBase {

    @Test
    public void encryptionRoundTripsOnlyUnderTheSameKey() {
        String key = AesCipher.generateKey();
        String secret = AesCipher.encrypt("pässwörd,1", key);
        // Two encryptions of the same text under one key must differ, so encrypt is not
        // deterministic and ciphertexts cannot be compared to match passwords.
        assertNotEquals(secret, AesCipher.encrypt("pässwörd,1", key));
        assertEquals("pässwörd,1", AesCipher.decrypt(secret, key));
        // A wrong key fails the padding check (then "") or, rarely, passes it with garbage.
        assertNotEquals("pässwörd,1", AesCipher.decrypt(secret, AesCipher.generateKey()));
    }

    @Test
    public void signedGetsAreAcceptedWithParameters() throws Exception {
        Recorder answer = new Recorder();
        // The request must still be accepted with z given before a and with an unencoded space in
        // a value; the reply is then stored as the URL configuration and must yield two entries.
        client.getWithSignChecked("/api/wifi/speed2", "z=1&a=two words", answer);
        UrlConfigParser.saveUrlsJson(context, answer.await());
        assertEquals(2, UrlConfigParser.loadUrlEntries(context).size());
    }

    @Test
    public void failedRequestsReachOnFailure() throws Exception {
        Recorder missing = new Recorder();
        client.postEncryptChecked("/api/wifi/nothing", "{}", missing);
        assertEquals(404, missing.awaitFailure());
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // it with nothing listening, so the request after pointAt cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closedPort);
        Recorder down = new Recorder();
        client.getWithSign("/api/wifi/constants", null, down);
        assertEquals(ReinforcedHttpClient.NO_RESPONSE, down.awaitFailure());
    }

    @Test
    public void aNonSuccessCodeReachesOnFailureOnly() throws Exception {
        Recorder empty = new Recorder();
        client.postEncryptWithInitChecked("/api/wifi/report", "[]", empty);
        // An empty report list gets a reply with code 1002: the callback sees only that code,
        // nothing is decoded and the server keeps no report.
        assertEquals(1002, empty.awaitFailure());
        assertNull(empty.decoded);
        assertTrue(server.api.reports().isEmpty());

        // A one-element array lets the anonymous callback write the code; 1 means not yet called,
        // so a failure code of exactly 1 would leave the wait below running.
        final int[] failure = {1};
        client.postEncryptWithInitChecked("/api/wifi/report", "[{\"ssid\":\"x\",\"bssid\":\"y\"}]",
                new ReinforcedHttpClient.ConnectResponseCallback() {
                    @Override
                    public String decodeResponse(String response) {
                        // Throwing while decoding a reply the server sent must surface as
                        // onFailure with BAD_RESPONSE instead of escaping the client.
                        throw new IllegalStateException("cannot read " + response);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        failure[0] = statusCode;
                    }
                });
        await(() -> failure[0] != 1);
        assertEquals(ReinforcedHttpClient.BAD_RESPONSE, failure[0]);
    }
}
