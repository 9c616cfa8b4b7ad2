// Stand-in for the host map application (not its code): one XML element of a CoT event's detail.
package com.galdetix.coremap.cot.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CotDetail {
    private String elementName;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<CotDetail> children = new ArrayList<>();

    public CotDetail() {
        this("detail");
    }

    public CotDetail(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /** A null value is ignored. */
    public void setAttribute(String name, String value) {
        if (value != null) {
            attributes.put(name, value);
        }
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void addChild(CotDetail child) {
        children.add(child);
    }

    public CotDetail getChild(String elementName) {
        for (CotDetail child : children) {
            if (child.elementName.equals(elementName)) {
                return child;
            }
        }
        return null;
    }

    public List<CotDetail> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(elementName);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        if (children.isEmpty()) {
            return xml.append("/>").toString();
        }
        xml.append('>');
        for (CotDetail child : children) {
            xml.append(child);
        }
        return xml.append("</").append(elementName).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "&#10;");
    }
}
