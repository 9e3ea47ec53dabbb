/*
 * Builds an SSL context from the platform's default trust managers and installs it process-wide as
 * the HttpsURLConnection default socket factory, along with a hostname verifier that delegates to
 * the previous default. generate returns a Volley HurlStack that copies those process-wide
 * defaults onto each connection as it is created. nuke must therefore run before the stack opens
 * connections for them to use its context, and both methods share state only through the static
 * defaults on HttpsURLConnection.
 */
package drarotro.lib.oracle;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSL
{

    /**
     * Returns the context it installed, or null if any step throws; the installation is a global
     * side effect that lasts for the whole process, not just for the returned context.
     */
    public static SSLContext nuke()
    {
        // Every exception is caught and turned into a null result, so callers must check for null.
        // A failure after the socket factory is installed leaves that factory as the default.
        try
        {
            // Passing a null KeyStore to init makes the factory use the platform's default set of
            // trusted certificates, so these trust managers check servers the same way the system
            // does.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, trustManagers, new SecureRandom());
            // Every HttpsURLConnection created after this call takes this factory by default,
            // including the connections made by the stack from generate.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // The old default is captured before it is replaced. If verify called
            // getDefaultHostnameVerifier itself, it would get this wrapper back and recurse
            // without end.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
            {
                public boolean verify(String arg0, SSLSession arg1) {return defaultVerifier.verify(arg0, arg1);}
            });

            return context;
        } catch (Exception e) {return null;}
    }

    /**
     * Each connection reads the static defaults when it is created rather than when the stack is
     * built, so it reflects whatever nuke last installed.
     */
    static HurlStack generate(final Context context)
    {
        return new HurlStack()
        {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException
            {
                // The cast requires an https URL, because only then is the opened connection an
                // HttpsURLConnection.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                // Any error while applying the defaults is ignored, and the connection is returned
                // with the settings it already had.
                try
                {
                    connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                } catch (Exception e) { }
                return connection;
            }
        };
    }

    private static SSLSocketFactory getSSLSocketFactory(Context context) throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // no certificate source is set, so this always fails
        InputStream caInput = null;

        cf.generateCertificate(caInput);

        caInput.close();

        throw null;
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory acceptAllSocketFactory() throws Exception
    {
        TrustManager easyTrustManager = new X509TrustManager()
        {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return null;
            }

        };

        SSLContext sslContext;
        sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{easyTrustManager}, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers)
            throws Exception {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(
                            X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void checkServerTrusted(
                            X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkServerTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }
                }
        };
    }


    private static HostnameVerifier getHostnameVerifier() throws Exception {
        return (hostname, session) ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", session);
    }

    private static HostnameVerifier getAliHostnameVerifier() {
        return (hostname, session) -> true;
    }
}
