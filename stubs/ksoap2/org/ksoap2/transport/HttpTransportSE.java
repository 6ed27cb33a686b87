// Stand-in for the ksoap2 classes the app calls (org.ksoap2.transport.HttpTransportSE): POSTs a SOAP 1.1 envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Sends an envelope to a URL with java.net.HttpURLConnection and stores the reply in envelope.bodyIn. */
public class HttpTransportSE {
    private static final int TIMEOUT = 20000;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Throws SoapFault for a Fault reply, HttpResponseException for another non-200 status. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            // The content type is always text/xml and a SOAPAction header is always sent, unlike
            // ksoap2, which sends application/soap+xml and no SOAPAction for a VER12 envelope.
            con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            con.setFixedLengthStreamingMode(request.length);
            OutputStream out = con.getOutputStream();
            out.write(request);
            out.close();
            int status = con.getResponseCode();
            byte[] reply = readAll(status < 400 ? con.getInputStream() : con.getErrorStream());
            if (status != 200) {
                try {
                    envelope.parseResponse(reply);
                } catch (SoapFault fault) {
                    throw fault;
                } catch (IOException notSoap) {
                    // fall through: no Fault in the body
                }
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            envelope.parseResponse(reply);
        } finally {
            con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in == null) return buf.toByteArray();
        try {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        } finally {
            in.close();
        }
        return buf.toByteArray();
    }
}
