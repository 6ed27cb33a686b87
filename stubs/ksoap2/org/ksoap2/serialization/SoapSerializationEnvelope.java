// Stand-in for the ksoap2 classes the app calls (org.ksoap2.serialization.SoapSerializationEnvelope): writes and reads SOAP 1.1 XML.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** Writes bodyOut as a SOAP 1.1 envelope and turns a reply's Body into bodyIn (javax.xml DOM only). */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope: Body holds bodyOut, its properties as unqualified child elements. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The envelope always uses the SOAP 1.1 namespace, whatever version was passed to the
        // constructor, unlike ksoap2, which writes a SOAP 1.2 envelope for VER12.
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        String ns = body.getNamespace();
        boolean qualified = ns != null && ns.length() > 0;
        String tag = qualified ? "n0:" + body.getName() : body.getName();
        sb.append('<').append(tag);
        if (qualified) sb.append(" xmlns:n0=\"").append(escape(ns)).append('"');
        sb.append('>');
        writeProperties(sb, body);
        sb.append("</").append(tag).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo p = object.getPropertyInfo(i);
            Object value = p.getValue();
            // Each property is written as a bare element with no xsi:type attribute, unlike
            // ksoap2, whose default implicitTypes of false adds one.
            sb.append('<').append(p.getName()).append('>');
            if (value instanceof SoapObject) writeProperties(sb, (SoapObject) value);
            else if (value != null) sb.append(escape(value.toString()));
            sb.append("</").append(p.getName()).append('>');
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Parses a reply envelope into bodyIn; a Fault in the Body is thrown as SoapFault. */
    public void parseResponse(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throw on fatal errors, print nothing
            doc = b.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstElement(doc.getDocumentElement(), "Body");
        Element first = body == null ? null : firstElement(body, null);
        if (first == null) throw new IOException("SOAP reply has no Body content");
        if ("Fault".equals(first.getLocalName())) {
            Element code = firstElement(first, "faultcode");
            Element text = firstElement(first, "faultstring");
            throw new SoapFault(code == null ? "" : code.getTextContent(),
                    text == null ? "" : text.getTextContent());
        }
        bodyIn = toSoapObject(first);
    }

    private static SoapObject toSoapObject(Element e) {
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            Element child = (Element) n;
            PropertyInfo p = new PropertyInfo();
            p.setName(child.getLocalName());
            if (firstElement(child, null) != null) {
                p.setValue(toSoapObject(child));
                p.setType(SoapObject.class);
            } else {
                p.setValue(child.getTextContent());
                p.setType(String.class);
            }
            o.addProperty(p);
        }
        return o;
    }

    /** The first child element with this local name, or the first child element when name is null. */
    private static Element firstElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
