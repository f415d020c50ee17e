package com.Telnelio.TunnelSdk.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.Telnelio.TunnelSdk.callback.Callback2;
import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.service.TelnelioUtilActivity;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import stubserver.VpnStandIn;

/** The VPN stand-in, the host's part (starting services, the TUN device) and the SDK's events for the job tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkJobBase.Tun.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS servers run on the JDK's own provider
public abstract class SdkJobBase {
    /**
     * The host's TUN device. Robolectric's Builder can't parse numeric addresses (InetAddress.parseNumericAddress is
     * Android's) nor reach the package service, and its establish() yields no interface: the String forms go to the
     * Builder's InetAddress forms, allowed apps are checked with the host's package manager, and establish() hands out
     * one end of a connected UDP pair (one datagram per packet, as TUN gives); the test holds the other end. Closing
     * wakes a blocked reader, as Android's close does.
     */
    @Implements(VpnService.Builder.class)
    public static class Tun {
        static final List<DatagramChannel> open = Collections.synchronizedList(new ArrayList<>());
        static volatile DatagramChannel host;
        static volatile VpnService.Builder last;
        static final List<String> allowed = Collections.synchronizedList(new ArrayList<>());
        @RealObject VpnService.Builder real;

        @Implementation protected VpnService.Builder addAddress(String a, int p) throws IOException { return real.addAddress(InetAddress.getByName(a), p); }
        @Implementation protected VpnService.Builder addRoute(String a, int p) throws IOException { return real.addRoute(InetAddress.getByName(a), p); }
        @Implementation protected VpnService.Builder addDnsServer(String a) throws IOException { return real.addDnsServer(InetAddress.getByName(a)); }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String p) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(p, 0);
            allowed.add(p);
            return real;
        }

        @Implementation protected ParcelFileDescriptor establish() throws Exception {
            InetSocketAddress lo = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            DatagramChannel dev = DatagramChannel.open().bind(lo), h = DatagramChannel.open().bind(lo);
            dev.connect(h.getLocalAddress());
            h.connect(dev.getLocalAddress());
            open.addAll(Arrays.asList(dev, h));
            host = h;
            last = real;
            sun.misc.Unsafe u = ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe"); // the JDK hides a channel's descriptor
            FileDescriptor fd = (FileDescriptor) u.getObject(dev, u.objectFieldOffset(dev.getClass().getDeclaredField("fd")));
            return new ParcelFileDescriptor(fd) {
                @Override
                public void close() {
                    try {
                        dev.close();
                        h.write(ByteBuffer.wrap(new byte[20])); // wakes the reader with a frame it drops
                    } catch (IOException e) {
                        // already closed
                    }
                }
            };
        }
    }

    protected Application app;
    protected VpnStandIn s;
    protected ServiceController<TelnelioVpnService> vpn;
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private int startId;

    @Before
    public void startStandIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        s = VpnStandIn.start().addUser("alice", "pw1").connectConfig(1, 0, 1, 1);
        ShadowVpnService.setPrepareResult(null); // VPN permission granted before; s2 asks for it
        EventBus.getDefault().register(this);
    }

    @After
    public void stopAll() throws IOException {
        if (vpn != null) vpn.destroy();
        EventBus.getDefault().unregister(this);
        s.close();
        for (DatagramChannel c : new ArrayList<>(Tun.open)) c.close();
        Tun.open.clear();
        Tun.allowed.clear();
        resetSdk();
    }

    /** The SDK's static state as a new process has it. */
    public static void resetSdk() {
        TelnelioVpnService.running = false;
        ReflectionHelpers.setStaticField(GlobalVars.class, "instance", new GlobalVars());
        ReflectionHelpers.setStaticField(TunnelVars.class, "instance", new TunnelVars());
    }

    @Subscribe
    public void onListen(ReceiveBean.TunnelListen e) {
        events.add(e.getCode() + " " + e.getMycontent());
    }

    protected int count(HttpCode c) {
        return Collections.frequency(new ArrayList<>(events), c.code() + " " + c.desc());
    }

    protected INITBean init() {
        INITBean b = new INITBean();
        b.setEnsbrainHost(s.host());
        b.setEnsbrainPort(String.valueOf(s.controllerPort()));
        b.setDoorPort(String.valueOf(s.controllerPort()));
        b.setSpaServerPort(String.valueOf(s.spaPort()));
        b.setSpaSharedSecret(s.spaSecret());
        return b;
    }

    /** Init through the facade of the type, server type found, then login through to the running VPN service. */
    protected Object loginToTunnel(int type) {
        s.typeOneOnly(type == 1);
        if (type == 1) EnSDK.getInstance().EnSDK_INIT(app, init(), k -> { });
        else EnSDK_TWO.getInstance().EnSDK_INIT(app, Collections.singletonList(init()));
        waitFor(() -> Utils.getInstance().getSERVERTYPE(app) == type);
        LOGINBean l = new LOGINBean();
        l.setUsername("alice");
        l.setPassword("pw1");
        Object r = type == 1 ? this.<ResultBean>await(c -> EnSDK.getInstance().EnSDK_LOGIN(app, l, c))
                : this.<Result>await(c -> EnSDK_TWO.getInstance().EnSDK_LOGIN(app, l, c));
        waitFor(() -> count(HttpCode.START_SERVICE) > 0);
        return r;
    }

    /** The result the call hands to its callback. */
    protected <T> T await(Consumer<Callback2<T>> call) {
        AtomicReference<T> r = new AtomicReference<>();
        call.accept(r::set);
        waitFor(() -> r.get() != null);
        return r.get();
    }

    /** Runs the main looper and does the host's part (VPN permission granted, requested service created and started) until c holds. */
    protected void waitFor(BooleanSupplier c) {
        waitFor(c, null);
    }

    protected void waitFor(BooleanSupplier c, Runnable poke) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent a = shadowOf(app).getNextStartedActivity(), i = shadowOf(app).getNextStartedService();
            if (a != null && a.getComponent() != null && TelnelioUtilActivity.class.getName().equals(a.getComponent().getClassName())) {
                Activity ask = Robolectric.buildActivity(TelnelioUtilActivity.class, a).setup().get();
                shadowOf(ask).receiveResult(shadowOf(ask).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null); // user allows
            }
            if (i != null && TelnelioVpnService.class.getName().equals(i.getComponent().getClassName())) {
                if (vpn != null && shadowOf(vpn.get()).isStoppedBySelf()) vpn.destroy();
                if (vpn == null || shadowOf(vpn.get()).isStoppedBySelf()) vpn = Robolectric.buildService(TelnelioVpnService.class, i).create();
                vpn.withIntent(i).startCommand(0, ++startId);
            }
            if (poke != null) poke.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the packets into the TUN device, then a marker; once the marker is back, what reached the gateway. */
    protected List<String> relayed(byte[]... packets) throws IOException {
        while (receive(100) != null) {
            // packets sent before come back first
        }
        int before = s.gatewayPackets().size();
        String v = TunnelVars.getInstance().getVirtualIp();
        for (byte[] p : packets) send(p);
        send(pkt(v, 40009, "10.20.1.9", 5000, 17, false));
        byte[] back = pkt("10.20.1.9", 5000, v, 40009, 17, false);
        for (int n = 0; !Arrays.equals(back, receive(5000)); n++) assertTrue(n < packets.length);
        List<byte[]> got = s.gatewayPackets();
        return of(got.subList(before, got.size() - 1).toArray(new byte[0][]));
    }

    protected static List<String> of(byte[]... packets) {
        List<String> out = new ArrayList<>();
        for (byte[] p : packets) out.add(Arrays.toString(p));
        return out;
    }

    /** An IPv4 or IPv6 TCP (SYN or ACK) or UDP packet with a 4-byte payload. */
    protected static byte[] pkt(String src, int sport, String dst, int dport, int proto, boolean syn) {
        try {
            byte[] a = InetAddress.getByName(src).getAddress(), b = InetAddress.getByName(dst).getAddress();
            int l4 = proto == 6 ? 20 : 8, ip = a.length == 4 ? 20 : 40;
            ByteBuffer p = ByteBuffer.allocate(ip + l4 + 4);
            if (ip == 20) p.put((byte) 0x45).put((byte) 0).putShort((short) p.capacity()).putInt(0).put((byte) 64).put((byte) proto).putShort((short) 0);
            else p.putInt(0x60000000).putShort((short) (l4 + 4)).put((byte) proto).put((byte) 64);
            p.put(a).put(b).putShort((short) sport).putShort((short) dport);
            if (proto == 6) p.putInt(1).putInt(0).put((byte) 0x50).put((byte) (syn ? 2 : 0x10)).putShort((short) 1024).putInt(0);
            else p.putShort((short) (l4 + 4)).putShort((short) 0);
            return p.putInt(0x0a0b0c0d).array();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A packet into the TUN device, as an app sends it (lost once the service closed the device). */
    protected void send(byte[] p) {
        try {
            Tun.host.write(ByteBuffer.wrap(p));
        } catch (IOException e) {
            // device closed
        }
    }

    /** The next packet the service writes to the TUN device, or null after ms. */
    protected byte[] receive(int ms) throws IOException {
        DatagramPacket d = new DatagramPacket(new byte[2048], 2048);
        Tun.host.socket().setSoTimeout(ms);
        try {
            Tun.host.socket().receive(d);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return Arrays.copyOf(d.getData(), d.getLength());
    }
}
