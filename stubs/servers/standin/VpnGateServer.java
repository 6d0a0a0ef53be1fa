/*
 * Stand-in for VPN Gate's list API (https://www.vpngate.net/api/iphone/), which can't be reached here:
 * a local MockWebServer that serves the servers it is given in the API's CSV layout (two header lines,
 * a row a server, the closing "*"). The JVM's https proxy is pointed at it and its trust store at the
 * certificate it shows for www.vpngate.net, so the app's URL stays as it is.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class VpnGateServer {

    private static HandshakeCertificates certificates;

    private final MockWebServer server = new MockWebServer();

    /** Serves servers given as rows of IP, Score, CountryLong, CountryShort (and City, for IpApiServer). */
    public VpnGateServer(final List<String[]> servers) throws Exception {
        server.useHttps(certificates().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("CONNECT")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                if (!request.getPath().startsWith("/api/iphone")) return new MockResponse().setResponseCode(404);
                return new MockResponse().setBody(csv(servers));
            }

            @Override
            public MockResponse peek() { // the tunnel's CONNECT upgrades its connection to TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public static String csv(List<String[]> servers) {
        StringBuilder csv = new StringBuilder("*vpn_servers\n#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,"
                + "NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64\n");
        for (String[] s : servers) {
            String config = "client\ndev tun\nproto tcp\nremote " + s[0] + " 443\n";
            csv.append("vpn").append(s[0].replace(".", "")).append(',').append(s[0]).append(',').append(s[1])
                    .append(",20,50000000,").append(s[2]).append(',').append(s[3])
                    .append(",10,3600000,1000,100000000,2weeks,stand-in,,")
                    .append(Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)))
                    .append('\n');
        }
        return csv.append("*\n").toString();
    }

    /** Reads rows of IP, Score, CountryLong, CountryShort, City from a CSV file; lines with # are comments. */
    public static List<String[]> read(String path) throws IOException {
        List<String[]> servers = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) servers.add(line.split(",", -1));
            }
        }
        return servers;
    }

    // one certificate a JVM, in a trust store that the JVM is pointed at before any client is built
    private static synchronized HandshakeCertificates certificates() throws Exception {
        if (certificates == null) {
            HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("www.vpngate.net").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("vpngate", held.certificate());
            File file = File.createTempFile("vpngate", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            certificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        }
        return certificates;
    }
}
