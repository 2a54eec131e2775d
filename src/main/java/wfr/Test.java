/*
 * Prints a value, installs a process-wide HTTPS socket factory, then prints what Functions.getURL
 * returns, while processText separately rewrites pattern matches in a text and shortens long
 * hosts.
 */
package wfr;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import unnamed.a;

import wfr.util.Functions;

class Test {

    public static void main(String[] args) throws Exception {
        System.out.println(a.a(""));
        
        // Runs before getURL so that any HttpsURLConnection created afterwards picks up the new
        // default factory.
        acceptSSL();
        
        System.out.print(Functions.getURL(a.a("")));
    }

    private static final Pattern URL_PATTERN = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);

    private static String processText(String msg, int maxSize) {
        Matcher m = URL_PATTERN.matcher(msg);
        StringBuffer sb = new StringBuffer();

        // With maxSize 30, keepLength is 10, so a 40-character group 3 is cut to its first 10 and
        // last 10 characters around a separator.
        int keepLength = maxSize / 3;

        while (m.find()) {
            String host = m.group(2) + m.group(3);
            String fullHost = m.group(2) + m.group(3);

            if (host.length() > maxSize) {
                host = m.group(2) + m.group(3).substring(0, keepLength) + a.a("") + m.group(3).substring(m.group(3).length() - keepLength);
            }

            String url = m.group(1) + a.a("") + fullHost + a.a("") + host + a.a("") + m.group(4);
            m.appendReplacement(sb, url);
        }

        // Copies the text after the last match; with no match at all, msg comes back unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    public static void acceptSSL() {
        // Install a socket factory backed by the platform's default trust managers
        try {
            // Any exception from getInstance or init is swallowed, leaving the previously
            // installed default factory in place.
            SSLContext sc = SSLContext.getInstance(a.a(""));
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }
}
