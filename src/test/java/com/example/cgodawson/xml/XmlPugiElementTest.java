/*
 * Runs XmlPugiElement over the native library: parsing bytes and walking the tree, creating a
 * document on disk, adding children and attributes, and saving and reading it back. Each document
 * is released after use. A failed lookup or malformed input gives an element whose valid is false
 * rather than null.
 */
package com.example.cgodawson.xml;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import static org.junit.Assert.*;

/** XmlPugiElement over the native libpugi. */
@RunWith(RobolectricTestRunner.class)
public class XmlPugiElementTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesWalksCreatesAppendsAndSaves() throws Exception {
        XmlPugiElement doc = new XmlPugiElement("<root><pad a=\"1\" b=\"x\">text<m/></pad><other/></root>".getBytes("UTF-8"));
        assertTrue(doc.valid);
        assertEquals("root", doc.getNodeName());
        XmlPugiElement[] children = doc.getChildren();
        assertEquals(2, children.length);
        XmlPugiElement pad = doc.firstChild();
        assertEquals("pad", pad.getNodeName());
        assertEquals("text", pad.getText());
        assertEquals("1", pad.getAttribute("a"));
        // The expected string fixes the attribute order as a, then b.
        assertEquals("{a=1, b=x}", pad.getAllAttributes().toString());
        assertEquals("root", children[1].parent().getNodeName());
        assertEquals("other", doc.firstChildByName("other").getNodeName());
        assertFalse(doc.firstChildByName("missing").valid);
        doc.release();
        assertFalse(new XmlPugiElement("<root><open></root>".getBytes("UTF-8")).valid);

        String path = new File(tmp.getRoot(), "sub/config.xml").getPath();
        // The sub directory does not exist yet, so creating or saving the document must make it.
        XmlPugiElement created = XmlPugiElement.createDocument(path, "configs");
        assertTrue(created.valid);
        // A LinkedHashMap keeps insertion order, so the saved tag lists name, then x, then the
        // added y.
        LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        attrs.put("name", "A");
        attrs.put("x", "10");
        XmlPugiElement key = created.addChildWithAttributes("key", "jump", attrs);
        assertTrue(key.addAttribute("y", "20"));
        created.appendChild("empty");
        assertTrue(created.save());
        created.release();

        String saved = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<key name=\"A\" x=\"10\" y=\"20\">jump</key>"));
        XmlPugiElement again = new XmlPugiElement(Files.readAllBytes(new File(path).toPath()));
        // The key element is child 0 and the appended empty element is child 1.
        assertEquals("empty", again.getChildren()[1].getNodeName());
        assertFalse(again.save());  // a document parsed from bytes has no file to save to
        again.release();

        XmlPugiElement bare = XmlPugiElement.createDocument("bare-test.xml", "r");  // no parent directory
        // delete succeeds right after createDocument, so the file is written at creation, before
        // any save; it sits in the working directory, not the temporary folder.
        assertTrue(new File("bare-test.xml").delete());
        assertTrue(bare.valid);
        bare.release();
    }
}
