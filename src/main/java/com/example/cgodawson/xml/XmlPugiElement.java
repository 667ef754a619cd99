/*
 * Wraps a natively parsed XML document behind JNI calls, with one element object per node: the
 * document and its root come from a file path or a byte array, and navigation, attribute and child
 * methods each build new elements from the node handles the native side returns. Each element
 * carries the shared document handle docPtr and its own nodePtr, and reports a zero handle through
 * the valid flag. Edits stay in the native document until save is called on that handle, and
 * release frees it.
 */
package com.example.cgodawson.xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

@SuppressWarnings({"JniMissingFunction", "WeakerAccess", "unused", "SameParameterValue"})
public class XmlPugiElement {

    static {
        System.loadLibrary("pugi");
    }

    // A path-keyed map shared by all instances; release removes the entry for its own docPath.
    public static HashMap<String, XmlPugiElement> openDocuments = new HashMap<>();
    // False when the native call returned a zero document or node handle; methods do not check it
    // before passing nodePtr on.
    public boolean valid;
    private long nodePtr;
    private long docPtr;
    private String docPath;

    // private constructor
    private XmlPugiElement(String _docPath) {
        // Loading by path: the root node is fetched only when getDoc returned a non-zero document
        // handle, so an invalid element keeps nodePtr at zero.
        docPath = _docPath;
        docPtr = getDoc(docPath);
        valid = docPtr != 0;
        if (valid) {
            nodePtr = getRootM(docPtr);
        }
    }

    // Derived elements reuse the parent document's docPtr, so every element from one document
    // hands the same pointer to saveF and releaseJ.
    private XmlPugiElement(XmlPugiElement doc, long _ptr, String _docPath) {
        nodePtr = _ptr;
        docPtr = doc.docPtr;
        docPath = _docPath;
        valid = nodePtr != 0;
    }

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long getDoc(String docPath);

    @SuppressWarnings("JniMissingFunction")
    private native String getValue(long nodePtr);

    @SuppressWarnings("JniMissingFunction")
    private native long getParent(long nodePtr);

    @SuppressWarnings("JniMissingFunction")
    private native String getAttr(long nodePtr, String attrName);

    @SuppressWarnings("JniMissingFunction")
    private native String getNodeNameByPtr(long nodePtr);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long addNode(long nodePtr, String nodeName, String[] attributesNames, String[] attributesValues, String text);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native boolean addAttr(long nodePtr, String attributeName, String attributeValue);

    // docPath stays null here, so release removes the null key from openDocuments.
    public XmlPugiElement(byte[] bytes) {
        docPtr = loadWithBytes(bytes, bytes.length);
        valid = docPtr != 0;

        if (valid) {
            nodePtr = getRootM(docPtr);
        }
    }

    @SuppressWarnings("JniMissingFunction")
    private native long loadWithBytes(byte[] bytes, int length);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long getRootM(long docPtr);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long[] getAllChildJ(long nodePtr);

    @SuppressWarnings("JniMissingFunction")
    private native boolean saveF(long docPtr);

    @SuppressWarnings("JniMissingFunction")
    private native void releaseJ(long docPtr);

    @SuppressWarnings("JniMissingFunction")
    private native String docName(long docPtr);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long getFirstChildJ(long nodePtr);

    @SuppressWarnings({"SpellCheckingInspection", "JniMissingFunction"})
    private native long firstChildByNameJ(long nodePtr, String nodeName);

    @SuppressWarnings({"SpellCheckingInspection"})
    private native String[] getAllAttrJ(long nodePtr);

    public final String getText() {
        return getValue(nodePtr);
    }

    // The result wraps whatever getParent returns, so a zero handle yields an element with valid
    // set to false rather than null.
    public final XmlPugiElement parent() {
        return new XmlPugiElement(this, getParent(nodePtr), docPath);
    }

    public final String getAttribute(String attrName) {
        return getAttr(nodePtr, attrName);
    }

    @SuppressWarnings("WeakerAccess")
    public final String getNodeName() {
        return getNodeNameByPtr(nodePtr);
    }

    private XmlPugiElement addChildNode(String nodeName, String[] attributesNames, String[] attributesValues, String text) {
        return new XmlPugiElement(this, addNode(nodePtr, nodeName, attributesNames, attributesValues, text), docPath);
    }

    @SuppressWarnings("UnusedReturnValue")
    public final boolean addAttribute(String attributeName, String attributeValue) {
        return addAttr(nodePtr, attributeName, attributeValue);
    }

    public final XmlPugiElement addChildWithAttributes(String nodeName, String text, LinkedHashMap<String, String> attributes) {
        // LinkedHashMap iterates keys and values in the same insertion order, so index i of both
        // arrays belongs to one attribute, e.g. {id=7, type=a} gives names [id, type] and values
        // [7, a].
        Object[] attributesNames = attributes.keySet().toArray();
        Object[] attributesValues = attributes.values().toArray();

        String[] strAttributesNames = new String[attributesNames.length];
        String[] strAttributesValues = new String[attributesValues.length];

        for (int i = 0; i < strAttributesNames.length; i++) {
            strAttributesNames[i] = (String) attributesNames[i];
            strAttributesValues[i] = (String) attributesValues[i];
        }

        return addChildNode(nodeName, strAttributesNames, strAttributesValues, text);
    }


    // One element per handle from getAllChildJ, in the order returned; an empty array gives an
    // empty result.
    public final XmlPugiElement[] getChildren() {
        long[] children = getAllChildJ(nodePtr);
        XmlPugiElement[] result = new XmlPugiElement[children.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new XmlPugiElement(this, children[i], docPath);
        }

        return result;
    }

    // Any existing file at path is deleted and replaced by a header plus an empty root element
    // named name, then loaded through the path constructor.
    public static XmlPugiElement createDocument(String path, String name) {
        File doc = new File(path);

        if (doc.exists()) {
            //noinspection ResultOfMethodCallIgnored
            doc.delete();
        }

        //noinspection ResultOfMethodCallIgnored
        doc.getAbsoluteFile().getParentFile().mkdirs();
        // If writing fails, the stack trace is printed and loading still runs, so validity then
        // depends on what getDoc returns for the path.
        try (FileWriter fileWriter = new FileWriter(path)) {
            String documentHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
            fileWriter.write(documentHeader + "<" + name + ">\n" + "</" + name + ">");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new XmlPugiElement(path);
    }

    // Frees the native document shared by every element derived from it, not just this node.
    public final void release() {
        releaseJ(docPtr);
        openDocuments.remove(docPath);
    }

    public final boolean save() {
        return saveF(docPtr);
    }

    public final String getDocumentName() {
        return docName(docPtr);
    }

    public final XmlPugiElement firstChild() {
        return new XmlPugiElement(this, getFirstChildJ(nodePtr), docPath);
    }

    public final XmlPugiElement firstChildByName(String nodeName) {
        return new XmlPugiElement(this, firstChildByNameJ(nodePtr, nodeName), docPath);
    }


    public final LinkedHashMap<String, String> getAllAttributes() {
        // The native side returns names and values interleaved: name0, value0, name1, value1, ...
        String[] namesAndValues = getAllAttrJ(nodePtr);
        LinkedHashMap<String, String> res = new LinkedHashMap<>();

        int i = 0;
        // Reads pairs while at least two entries remain: with five entries, i=0 and i=2 store two
        // pairs and the fifth is ignored; with none, length-1 is -1 and nothing runs.
        while (i < namesAndValues.length - 1) {
            res.put(namesAndValues[i++], namesAndValues[i++]);
        }

        return res;
    }

    public final XmlPugiElement appendChild(String childName) {
        // Passing null attribute arrays and empty text asks addNode for a bare child element.
        return addChildNode(childName, null, null, "");
    }
}
