// Stand-in for the ksoap2 classes the app calls (org.ksoap2.serialization.PropertyInfo): one named value.
package org.ksoap2.serialization;

/** A named property of a SoapObject; the type is kept but only the value's text is sent. */
public class PropertyInfo {
    private String name;
    private Object value;
    private Object type;

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setValue(Object value) { this.value = value; }
    public Object getValue() { return value; }
    public void setType(Object type) { this.type = type; }
    public Object getType() { return type; }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
