/*
 * Stand-in for ip-api's batch endpoint (http://ip-api.com/batch), which can't be reached here: a local
 * MockWebServer that the JVM's http proxy is pointed at. It answers each query of the posted batch from
 * the IP-to-city table of the servers it is given, with status fail for an IP it doesn't know.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpApiServer {

    private final MockWebServer server = new MockWebServer();

    /** Knows the city (the fifth field, where not empty) of each of servers, rows as VpnGateServer takes. */
    public IpApiServer(List<String[]> servers) throws IOException {
        final Map<String, String> cities = new HashMap<>();
        for (String[] s : servers) {
            if (s.length > 4 && !s[4].isEmpty()) cities.put(s[0], s[4]);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // through a proxy the request line holds the whole URL
                if (!request.getMethod().equals("POST") || !request.getRequestLine().contains("/batch")) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    JSONArray queries = new JSONArray(request.getBody().readUtf8());
                    JSONArray answers = new JSONArray();
                    for (int i = 0; i < queries.length(); i++) {
                        String ip = queries.getJSONObject(i).getString("query");
                        JSONObject answer = new JSONObject();
                        if (cities.containsKey(ip)) {
                            answer.put("status", "success").put("city", cities.get(ip));
                        } else {
                            answer.put("status", "fail").put("message", "invalid query");
                        }
                        answers.put(answer.put("query", ip));
                    }
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(answers.toString());
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
