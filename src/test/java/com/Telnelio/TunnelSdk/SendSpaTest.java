package com.Telnelio.TunnelSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendSpaTest {

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void gatewayKnockIsSignedWithTheStoredPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(10000);
            CoreDataBean.SpaGatewayData data = new CoreDataBean.SpaGatewayData();
            data.setTelnelioIp("127.0.0.1");
            data.setTelnelioPort("8443");
            data.setSpaPort(String.valueOf(receiver.getLocalPort()));
            data.setSpaPassword("gw-secret");
            Utils.getInstance().setSpaGatewayData(app, data);

            SendSpa.getInstance().doSpaInGateway(app);

            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            receiver.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            String[] f = text.split(";");
            assertEquals(7, f.length);
            assertEquals("SPA1", f[0]);
            assertTrue(f[1].matches("[0-9a-f]{32}"));
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(f[2])) < 300);
            assertEquals("127.0.0.1", f[3]);
            assertEquals(String.valueOf(receiver.getLocalPort()), f[4]);
            assertEquals("tcp/8443", f[5]);
            String signed = text.substring(0, text.lastIndexOf(';'));
            assertEquals(hmac("gw-secret", signed), f[6]);
            assertNotEquals(hmac("other-secret", signed), f[6]);
        }
    }
}
