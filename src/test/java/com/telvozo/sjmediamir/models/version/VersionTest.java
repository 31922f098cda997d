/*
 * Reads a version attribute with Simple XML and checks that compareVersions compares dotted parts
 * as numbers.
 */
package com.telvozo.sjmediamir.models.version;

import static org.junit.Assert.assertEquals;

import com.telvozo.sjmediamir.xml.version.VersionRootXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void readsVersionFileAndComparesByNumbers() throws Exception {
        VersionRootXml xml = new Persister().read(VersionRootXml.class, "<version version=\"1.10.2\"><x/></version>");
        // As numbers 9 is less than 10, although the text "1.9" sorts after "1.10".
        assertEquals(Version.LESS, Version.compareVersions("1.9", xml.version));
        assertEquals(Version.MORE, Version.compareVersions(xml.version, "1.10"));
        assertEquals(Version.EQUALS, Version.compareVersions("1.10.2", xml.version));
    }
}
