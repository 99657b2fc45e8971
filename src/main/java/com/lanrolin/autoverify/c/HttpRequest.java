/*
 * Runs HTTP GET and form POST requests on a background AsyncTask and reports each outcome to a
 * RequestCallback on the main thread. get and post only build the request and dispatch the result.
 * fetch and send do the network work: they may bind to a given Network, rewrite the URL through
 * route, and follow 3xx replies by calling themselves with the Location. Cookies are state shared
 * through PublicWifiPrefs: each request sends the stored string and merges any Set-Cookie reply
 * into it with mergeCookie, so a chain of calls carries a session across requests.
 */
package com.lanrolin.autoverify.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.support.PublicWifiPrefs;
import com.lanrolin.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {
    /**
     * When this is set and the device runs API 21 or later, connections open through this Network
     * instead of the default route; null falls back to URL.openConnection.
     */
    private Network network = null;
    private Context context = null;

    public HttpRequest(Network network, Context context){
        this.network = network;
        this.context = context;
    }

    /**
     * With the url_debug setting (a run on this machine) every portal and probe URL goes to the
     * stand-in server as base/portal/host[:port]/path?query; redirects are then followed here, so
     * they go there too, and the URLs handed back are the portal's own.
     */
    private String route(String url) {
        String base = AppPreferences.getUrlDebug(context);
        // With no base configured, or a URL without a scheme separator, the URL passes through
        // unchanged. Comparing the result with the input is how fetch and send tell whether a
        // request was rerouted.
        if (TextUtils.isEmpty(base) || !url.contains("://")) {
            return url;
        }
        // Trailing slashes on the base are dropped so that exactly one slash comes before portal,
        // and the scheme is stripped from the URL. For example, a base ending in two slashes and
        // an https URL with host h, port 8443 and path p give base/portal/h:8443/p.
        return base.replaceAll("/+$", "") + "/portal/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * The stored cookies with the name=value of a Set-Cookie header added; its attributes are not
     * kept, and a cookie of the same name is replaced.
     */
    static String mergeCookie(String stored, String setCookie) {
        // Only the segment before the first semicolon is the name=value pair; Path, Expires and
        // the other attributes after it are dropped.
        String pair = setCookie.split(";")[0].trim();
        // The name keeps its equals sign, so removing b= does not also remove a cookie called bb.
        String name = pair.split("=")[0] + "=";
        StringBuilder merged = new StringBuilder();
        // Worked example: stored a=1; b=2 and Set-Cookie b=3; Path=/ keep a=1, skip b=2, then
        // append b=3, giving a=1; b=3. An empty stored string yields just the new pair.
        for (String cookie : stored.split(";")) {
            if (!cookie.trim().isEmpty() && !cookie.trim().startsWith(name)) {
                merged.append(cookie.trim()).append("; ");
            }
        }
        return merged.append(pair).toString();
    }

    public void get(final String url, final boolean autoRedirect, final RequestCallback callback) {

        // The raw AsyncTask runs fetch on a worker thread and delivers the result in onPostExecute
        // on the main thread, so callback methods may touch the UI.
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object... paramerts) {
                // execute passes a String[] as the varargs array, so this cast holds. The array is
                // empty and unused, because url comes from the enclosing parameter.
                return runInBackground((String[]) paramerts);
            }

            @Override
            protected void onPostExecute(Object o){
                handleResult((HttpResponse)o);
            }

            protected HttpResponse runInBackground(String... urls){
                Log.i("LanroLinHttpRequest","doGet:" + url + ",autoRedirect:" + autoRedirect);
                return fetch(url, autoRedirect);
            }

            protected void handleResult(HttpResponse result){
                super.onPostExecute(result);
                // There are three outcomes. An exception anywhere in fetch gives onError. Any
                // status other than 200 gives onFailure, including an unfollowed 3xx, whose
                // Location is passed on. A 200 gives onSuccess with the final location.
                if(result.isError()){
                    Log.i("LanroLinHttpRequest","doGet error");
                    callback.onError();
                }  else if (result.getStatusCode() != 200) {
                    Log.i("LanroLinHttpRequest","doGet failed:"+result.getStatusCode()+", response:"+result.getBody());
                    callback.onFailure(result.getStatusCode(), result.getLocation(), result.getBody());
                } else{
                    Log.i("LanroLinHttpRequest","doGet success, response:"+result.getBody());
                    callback.onSuccess(result.getLocation(), result.getBody());
                }
            }

        }.execute(new String[0]);

    }

    /**
     * 发送android的HttpURLConnection post请求
     */
    public void post(final String url, final Map<String, String> params, final boolean autoRedirect, final RequestCallback callback) {
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object... paramerts) {
                return runInBackground((String[]) paramerts);
            }

            @Override
            protected void onPostExecute(Object o){
                handleResult((HttpResponse)o);
            }

            protected HttpResponse runInBackground(String... urls){
                StringBuilder sbParams = new StringBuilder();
                // Pairs are joined as key=value with & in the map's iteration order, with keys and
                // values written as given; an empty map gives an empty body.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sbParams.length() > 0) {
                        sbParams.append("&");
                    }
                    sbParams.append(entry.getKey());
                    sbParams.append("=");
                    sbParams.append(entry.getValue());
                }
                Log.i("LanroLinHttpRequest","doPost:" + url + ",autoRedirect:" + autoRedirect);
                return send(url, sbParams.toString(), autoRedirect);
            }

            // Same dispatch order as in get: error first, then any non-200 status as failure, then
            // success.
            protected void handleResult(HttpResponse result){
                super.onPostExecute(result);
                if(result.isError()){
                    Log.i("LanroLinHttpRequest","doPost error");
                    callback.onError();
                } else if (result.getStatusCode() != 200) {
                    Log.i("LanroLinHttpRequest","doPost failed:"+result.getStatusCode()+", response:"+result.getBody());
                    callback.onFailure(result.getStatusCode(), result.getLocation(), result.getBody());
                } else{
                    Log.i("LanroLinHttpRequest","doPost success, response:"+result.getBody());
                    callback.onSuccess(result.getLocation(), result.getBody());
                }
            }

        }.execute(new String[0]);
    }

    @SuppressLint("NewApi")
    private HttpResponse fetch(String url, boolean autoRedirect) {
        HttpResponse result = new HttpResponse();
        result.setError(false);
        URL urlObj = null;
        HttpURLConnection httpConn = null;
        try {
            // From here on, target is the address contacted. url stays the portal URL, used to
            // choose headers and to report the location.
            String target = route(url);
            urlObj = new URL(target);
            // Network.openConnection needs API 21, so older devices, or a null network, use the
            // default route.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network != null){
                httpConn = (HttpURLConnection)network.openConnection(urlObj);
                Log.i("LanroLinHttpRequest","httpGet for network:"+network.toString());
            } else{
                httpConn = (HttpURLConnection) urlObj.openConnection();
            }
            // The platform follows redirects itself only for URLs that were not rerouted. For
            // rerouted ones it must not, since a Location from the portal would leave the routed
            // base, so the 3xx reaches the manual redirect step below. HttpURLConnection also
            // never follows a switch between http and https, and that step covers this case too.
            httpConn.setInstanceFollowRedirects(autoRedirect && target.equals(url));
            // Connecting and reading can each wait up to 60000 ms, so a silent server can hold the
            // worker thread for up to a minute per phase.
            httpConn.setConnectTimeout(60000);
            httpConn.setReadTimeout(60000);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The stored cookie is sent unless it is empty or the literal text null.
            if(!TextUtils.isEmpty(PublicWifiPrefs.getCookie(context))&&!PublicWifiPrefs.getCookie(context).equals("null")){
                httpConn.setRequestProperty("Cookie", PublicWifiPrefs.getCookie(context));
                Log.i("LanroLinHttpRequest","setCookie");
            }
            // Two portal hosts get a fixed Referer header, and the second also gets an Origin
            // header. Both are chosen by matching the portal URL, not the routed target.
            if(url.contains("vodawip")) {
                httpConn.setRequestProperty("Referer", "https://wifi.live.vodafone.in:8443/vodawip/home.do");
            }
            if(url.contains("https://hs.tatadocomo.com")) {
                httpConn.setRequestProperty("Referer", "https://hs.tatadocomo.com/ttsl/home.do");
                httpConn.setRequestProperty("Origin", "https://hs.tatadocomo.com");
            }
            httpConn.connect();
            //服务器返回数据设置Cookie
            String getCookie = httpConn.getHeaderField("Set-Cookie");
            // getHeaderField returns only the last Set-Cookie when several arrive, so one cookie
            // per response is merged into the stored string.
            if(!TextUtils.isEmpty(getCookie)&&!getCookie.equals("null")){
                PublicWifiPrefs.saveCookie(context, mergeCookie(PublicWifiPrefs.getCookie(context), getCookie));
                Log.i("LanroLinHttpRequest","Cookie received");
            }
            InputStream is = null;
            // getInputStream throws for 4xx and 5xx statuses. The error stream then carries the
            // body, and it may be null, which the empty-body branch handles.
            try {
                is = httpConn.getInputStream();
            } catch (IOException ioe) {
                is = httpConn.getErrorStream();
            }

            int responseCode = httpConn.getResponseCode();
            String location = httpConn.getHeaderField("Location");
            // A Location header wins. Without one, a request that was not rerouted reports the
            // connection's final URL, which reflects any redirects the platform followed. A
            // rerouted request reports the original url rather than the routed address.
            result.setLocation(TextUtils.isEmpty(location)?(target.equals(url)?httpConn.getURL().toString():url):location);

            if (is == null) {
                result.setStatusCode(responseCode);
                result.setBody("");
            } else {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads one character at a time until read returns -1 or an EOFException ends the
                // stream; the status is set only after the whole body is read.
                while (true) {
                    int data = -1;
                    try {
                        data = br.read();
                    } catch (EOFException eof) {
                        eof.printStackTrace();
                        break;
                    }
                    if (data < 0 ) {
                        break;
                    }
                    bos.write((byte) data);
                }
                result.setStatusCode(responseCode);
                result.setBody(bos.toString());
                br.close();
                bos.close();
                isr.close();
            }
            httpConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Status -1 matches no redirect case, so a failed request is returned as is and
            // reaches onError.
            result.setError(true);
            result.setStatusCode(-1);
        }
        // For 301, 302, 303 and 307, the Location from this connection is fetched again
        // recursively with the same flag. The final response replaces this one, and its location
        // comes from that last hop.
        if(autoRedirect) {
            switch(result.getStatusCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                    String newLocation = httpConn.getHeaderField("Location");
                    result.setLocation(newLocation);
                    Log.i("LanroLinHttpRequest","redirect to:"+newLocation);
                    result = fetch(newLocation, autoRedirect);
                    break;
            }
        }

        return result;
    }

    /**
     * 发送android的HttpURLConnection post请求
     */
    @SuppressLint("NewApi")
    private HttpResponse send(String url, String param, boolean autoRedirect) {
        HttpResponse result = new HttpResponse();
        result.setError(false);
        URL urlObj = null;
        HttpURLConnection httpConn = null;
        try {
            String target = route(url);
            urlObj = new URL(target);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network != null){
                httpConn = (HttpURLConnection)network.openConnection(urlObj);
            } else{
                httpConn = (HttpURLConnection) urlObj.openConnection();
            }
            httpConn.setInstanceFollowRedirects(autoRedirect && target.equals(url));
            httpConn.setConnectTimeout(60000);
            httpConn.setReadTimeout(60000);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            // setDoOutput makes the connection send a request body and must be set before connect.
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if(!TextUtils.isEmpty(PublicWifiPrefs.getCookie(context))&&!PublicWifiPrefs.getCookie(context).equals("null")){
                httpConn.setRequestProperty("Cookie", PublicWifiPrefs.getCookie(context));
                Log.i("LanroLinHttpRequest","setCookie");
            }
            if(url.contains("vodawip")) {
                httpConn.setRequestProperty("Referer", "https://wifi.live.vodafone.in:8443/vodawip/home.do");
            }
            if(url.contains("https://hs.tatadocomo.com")) {
                httpConn.setRequestProperty("Referer", "https://hs.tatadocomo.com/ttsl/home.do");
                httpConn.setRequestProperty("Origin", "https://hs.tatadocomo.com");
            }
            httpConn.connect();
            // The body has to be written before any response header is read below, because reading
            // headers completes the request.
            DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
            // getBytes encodes the form string in the platform default charset.
            dos.write(param.getBytes());
            dos.flush();
            dos.close();
            //服务器返回数据设置Cookie
            String getCookie = httpConn.getHeaderField("Set-Cookie");
            if(!TextUtils.isEmpty(getCookie)&&!getCookie.equals("null")){
                PublicWifiPrefs.saveCookie(context, mergeCookie(PublicWifiPrefs.getCookie(context), getCookie));
                Log.i("LanroLinHttpRequest","Cookie received");
            }
            InputStream is = null;
            try {
                is = httpConn.getInputStream();
            } catch (IOException ioe) {
                is = httpConn.getErrorStream();
            }

            int responseCode = httpConn.getResponseCode();
            String location = httpConn.getHeaderField("Location");
            // Same location rule as in fetch: the Location header, else the final URL, or the
            // original url if rerouted.
            result.setLocation(TextUtils.isEmpty(location)?(target.equals(url)?httpConn.getURL().toString():url):location);

            if (is == null) {
                result.setStatusCode(responseCode);
                result.setBody("");
            } else {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while (true) {
                    int data = -1;
                    try {
                        data = br.read();
                    } catch (EOFException eof) {
                        eof.printStackTrace();
                        break;
                    }
                    if (data < 0 ) {
                        break;
                    }
                    bos.write((byte) data);
                }
                result.setStatusCode(responseCode);
                result.setBody(bos.toString());
                br.close();
                bos.close();
                isr.close();
            }
            httpConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            result.setError(true);
            result.setStatusCode(-1);
        }
        if(autoRedirect) {
            switch(result.getStatusCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                    String newLocation = httpConn.getHeaderField("Location");
                    result.setLocation(newLocation);
                    Log.i("LanroLinHttpRequest","redirect to:"+newLocation);
                    // Redirected requests are sent again as POST but with an empty body, so the
                    // form fields go only to the first URL.
                    result = send(newLocation, "", autoRedirect);
                    break;
            }
        }

        return result;
    }

}
