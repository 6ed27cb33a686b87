// Stand-in for the ksoap2 classes the app calls (org.ksoap2.SoapEnvelope): version constants and the bodies.
package org.ksoap2;

/** A SOAP envelope: the version, the outgoing body and the parsed incoming body. */
public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The object written as the request body. */
    public Object bodyOut;
    /** The reply body's first element, set by the transport after a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
