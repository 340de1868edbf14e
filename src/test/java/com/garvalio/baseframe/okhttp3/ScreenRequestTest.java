/*
 * Drives real screens against the StubServer and checks what the user sees. Each test opens a
 * screen through TestHost, then idles the main looper until the asynchronous answer shows. The
 * four cases are the FAQ list after a login, a register code that the server records, and the
 * error view with its toast when requests cannot connect or when no network is active. The proxy
 * test swaps the process-wide default ProxySelector and puts the original back in a finally block,
 * so a failing assertion cannot leave later tests routed through it.
 */
package com.garvalio.baseframe.okhttp3;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.garvalio.xixilife.R;
import com.garvalio.xixilife.TestHost;
import com.garvalio.xixilife.activity.FAQActivity;
import com.garvalio.xixilife.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen's request through HttpManager reaches the replacement over http and https, and its failures show. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRequestTest {

    /**
     * Opens the FAQ screen with an explicit intent on the test application.
     */
    private static FAQActivity openFaq() {
        Context app = RuntimeEnvironment.getApplication();
        return TestHost.launch(FAQActivity.class, new Intent(app, FAQActivity.class));
    }

    @Test
    public void faqListComesOverHttp() {
        TestHost.login("13800000000", "123456");
        FAQActivity faq = openFaq();
        View root = faq.getWindow().getDecorView();
        TestHost.waitUntil(() -> TestHost.texts(root).contains("如何使用洗衣机？"));
        assertTrue(TestHost.texts(root).contains("余额可以退款吗？"));
    }

    @Test
    public void registerCodeGoesOverHttps() {
        // An 11-digit number that is unlikely to be registered already. The nanosecond clock
        // modulo 100000000 is zero-padded to eight digits, so a remainder of 42 gives 13900000042.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        RegisterActivity register = TestHost.launch(RegisterActivity.class, new Intent());
        ((EditText) register.findViewById(R.id.et_username)).setText(phone);
        register.findViewById(R.id.btn_code).performClick();
        TestHost.waitForToast("验证码已发送，请注意查收");
        // A non-null code stored for this phone shows that the request reached the server.
        assertNotNull(TestHost.server().lastCode(phone));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws IOException {
        TestHost.server();
        // The app's requests go through a proxy address where nothing listens.
        SocketAddress nowhere;
        // Binding port 0 picks a free port at that address, and closing the socket at the end of
        // the try leaves an address where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("api.example"))) {
            nowhere = new InetSocketAddress(closed.getInetAddress(), closed.getLocalPort());
        }
        final List<Proxy> proxies = Collections.singletonList(new Proxy(Proxy.Type.HTTP, nowhere));
        ProxySelector original = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return proxies;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            FAQActivity faq = openFaq();
            View error = faq.findViewById(R.id.ll_network_error);
            TestHost.waitUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            ProxySelector.setDefault(original);
            new HttpManager(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void offlineShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity service report no network before
        // the screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        FAQActivity faq = openFaq();
        TestHost.waitForToast("无可用网络，请检查您的网络是否正常");
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ll_network_error).getVisibility());
    }
}
