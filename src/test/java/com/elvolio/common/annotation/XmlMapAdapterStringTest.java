/*
 * Marshals a bean whose map field is bound through XmlMapAdapterString and checks that the XML
 * holds one item element per entry, with key and value attributes. It then unmarshals that XML and
 * expects a map equal to the original.
 */
package com.elvolio.common.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.Test;

public class XmlMapAdapterStringTest {
    /**
     * The root element annotation lets JAXBContext marshal Bean on its own, and JAXB binds the
     * public field without getters.
     */
    @XmlRootElement
    public static class Bean {
        @XmlJavaTypeAdapter(XmlMapAdapterString.class)
        public Map<String, String> entries;
    }

    @Test
    public void mapRoundTripsAsKeyValueElements() throws Exception {
        Bean bean = new Bean();
        bean.entries = new HashMap<String, String>();
        bean.entries.put("colour", "red");
        bean.entries.put("size", "L");
        JAXBContext context = JAXBContext.newInstance(Bean.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(bean, xml);

        // The whole XML is passed as the failure message, so a mismatch shows what was written.
        // Containment of one item is checked rather than position, because a HashMap decides entry
        // order.
        assertTrue(xml.toString(), xml.toString().contains("<item key=\"colour\" value=\"red\"/>"));
        Bean read = (Bean) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals(bean.entries, read.entries);
    }
}
