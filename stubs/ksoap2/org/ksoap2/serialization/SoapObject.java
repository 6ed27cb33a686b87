// Stand-in for the ksoap2 classes the app calls (org.ksoap2.serialization.SoapObject): an element with ordered properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element named {namespace}name whose properties are its child elements, in order. In a parsed
 * reply a leaf child's value is its text (a String) and a child with elements is a nested SoapObject.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    /** The value of the index-th property; throws IndexOutOfBoundsException past the end. */
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public PropertyInfo getPropertyInfo(int index) { return properties.get(index); }
    public int getPropertyCount() { return properties.size(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p).append("; ");
        return sb.append('}').toString();
    }
}
