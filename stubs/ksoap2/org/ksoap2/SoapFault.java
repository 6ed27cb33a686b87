// Stand-in for the ksoap2 classes the app calls (org.ksoap2.SoapFault): a SOAP Fault reply as an IOException.
package org.ksoap2;

import java.io.IOException;

/** Thrown when the server answers with a SOAP Fault. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
