// Stand-in for the host map application (not its code): a CoT event that prints as and reads from XML.
package com.galdetix.coremap.cot.event;

import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;

public class CotEvent {
    /** CoT's value for an unknown altitude or error. */
    private static final double UNKNOWN = 9999999.0;

    private String uid;
    private String type;
    private String how;
    private GeoPoint point = new GeoPoint(0, 0, Double.NaN);
    private CoordinatedTime time = new CoordinatedTime();
    private CoordinatedTime start = time;
    private CoordinatedTime stale = time;
    private CotDetail detail = new CotDetail("detail");

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHow() {
        return how;
    }

    public void setHow(String how) {
        this.how = how;
    }

    public GeoPoint getGeoPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setTime(CoordinatedTime time) {
        this.time = time;
    }

    public CoordinatedTime getStart() {
        return start;
    }

    public void setStart(CoordinatedTime start) {
        this.start = start;
    }

    public CoordinatedTime getStale() {
        return stale;
    }

    public void setStale(CoordinatedTime stale) {
        this.stale = stale;
    }

    public CotDetail getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "<event version=\"2.0\" uid=\"" + CotDetail.escape(String.valueOf(uid))
                + "\" type=\"" + CotDetail.escape(String.valueOf(type))
                + "\" how=\"" + CotDetail.escape(String.valueOf(how))
                + "\" time=\"" + iso(time) + "\" start=\"" + iso(start) + "\" stale=\"" + iso(stale) + "\">"
                + "<point lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude()
                + "\" hae=\"" + known(point.getAltitude()) + "\" ce=\"" + known(point.getCe())
                + "\" le=\"" + known(point.getLe()) + "\"/>"
                + detail + "</event>";
    }

    /** Reads what {@link #toString()} prints. */
    public static CotEvent parse(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            CotEvent event = new CotEvent();
            event.uid = root.getAttribute("uid");
            event.type = root.getAttribute("type");
            event.how = root.getAttribute("how");
            event.time = time(root.getAttribute("time"));
            event.start = time(root.getAttribute("start"));
            event.stale = time(root.getAttribute("stale"));
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) {
                    continue;
                }
                Element element = (Element) node;
                if (element.getTagName().equals("point")) {
                    event.point = new GeoPoint(number(element, "lat"), number(element, "lon"),
                            number(element, "hae"), GeoPoint.AltitudeReference.HAE,
                            number(element, "ce"), number(element, "le"));
                } else if (element.getTagName().equals("detail")) {
                    event.detail = detail(element);
                }
            }
            return event;
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a CoT event: " + xml, e);
        }
    }

    private static CotDetail detail(Element element) {
        CotDetail detail = new CotDetail(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            detail.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                detail.addChild(detail((Element) node));
            }
        }
        return detail;
    }

    private static String iso(CoordinatedTime time) {
        return Instant.ofEpochMilli(time.getMilliseconds()).toString();
    }

    private static CoordinatedTime time(String iso) {
        return new CoordinatedTime(Instant.parse(iso).toEpochMilli());
    }

    private static double known(double value) {
        return Double.isNaN(value) ? UNKNOWN : value;
    }

    private static double number(Element element, String name) {
        double value = Double.parseDouble(element.getAttribute(name));
        return value == UNKNOWN ? Double.NaN : value;
    }
}
