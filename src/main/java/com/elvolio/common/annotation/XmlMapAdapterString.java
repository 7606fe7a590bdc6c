/*
 * Converts a string-to-string map to and from an array of key/value elements so JAXB can write
 * each entry as a pair of XML attributes.
 */
package com.elvolio.common.annotation;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlMapAdapterString extends XmlAdapter<XmlMapAdapterString.XmlMapElementString[], Map<String, String>> {
    @Override
    public XmlMapElementString[] marshal(Map<String, String> map) throws Exception {
        // The array is sized to the map and filled in entry-set iteration order, so element order
        // follows the map's own ordering.
        XmlMapElementString[] mapElements = new XmlMapElementString[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            mapElements[i++] = new XmlMapElementString(entry.getKey(), entry.getValue());
        }
        return mapElements;
    }

    @Override
    public Map<String, String> unmarshal(XmlMapElementString[] mapElements) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (XmlMapElementString e : mapElements) {
            // A repeated key overwrites the earlier value, so the last element with that key wins.
            map.put(e.key, e.value);
        }
        return map;
    }

    public static class XmlMapElementString {
        @XmlAttribute
        public String key;
        @XmlAttribute
        public String value;

        /**
         * The no-argument constructor lets JAXB create elements while unmarshalling.
         */
        public XmlMapElementString() {

        }

        public XmlMapElementString(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
