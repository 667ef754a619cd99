// JNI glue of com.example.cgodawson.xml.XmlPugiElement over pugixml (library "pugi").
// A document handle points at a Doc (the pugixml document and the path it was loaded from);
// a node handle is the node's xml_node_struct pointer; 0 stands for none.
#include <jni.h>
#include "com_example_cgodawson_xml_XmlPugiElement.h"
#include <pugixml.hpp>
#include <string>
#include <vector>

namespace {

struct Doc {
    pugi::xml_document doc;
    std::string path;
};

pugi::xml_node node(jlong ptr) {
    return pugi::xml_node(reinterpret_cast<pugi::xml_node_struct*>(ptr));
}

jlong handle(pugi::xml_node n) {
    return reinterpret_cast<jlong>(n.internal_object());
}

std::string str(JNIEnv* env, jstring s) {
    if (s == nullptr) return std::string();
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

jstring jstr(JNIEnv* env, const char* s) {
    return env->NewStringUTF(s);
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getDoc(JNIEnv* env, jobject, jstring path) {
    Doc* d = new Doc();
    d->path = str(env, path);
    if (!d->doc.load_file(d->path.c_str())) {
        delete d;
        return 0;
    }
    return reinterpret_cast<jlong>(d);
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_loadWithBytes(JNIEnv* env, jobject, jbyteArray bytes, jint length) {
    Doc* d = new Doc();
    jbyte* b = env->GetByteArrayElements(bytes, nullptr);
    bool ok = d->doc.load_buffer(b, static_cast<size_t>(length));
    env->ReleaseByteArrayElements(bytes, b, JNI_ABORT);
    if (!ok) {
        delete d;
        return 0;
    }
    return reinterpret_cast<jlong>(d);
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getRootM(JNIEnv*, jobject, jlong docPtr) {
    if (docPtr == 0) return 0;
    return handle(reinterpret_cast<Doc*>(docPtr)->doc.document_element());
}

JNIEXPORT jboolean JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_saveF(JNIEnv*, jobject, jlong docPtr) {
    if (docPtr == 0) return JNI_FALSE;
    Doc* d = reinterpret_cast<Doc*>(docPtr);
    if (d->path.empty()) return JNI_FALSE;
    return d->doc.save_file(d->path.c_str()) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_releaseJ(JNIEnv*, jobject, jlong docPtr) {
    delete reinterpret_cast<Doc*>(docPtr);
}

JNIEXPORT jstring JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_docName(JNIEnv* env, jobject, jlong docPtr) {
    if (docPtr == 0) return jstr(env, "");
    return jstr(env, reinterpret_cast<Doc*>(docPtr)->path.c_str());
}

JNIEXPORT jstring JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getValue(JNIEnv* env, jobject, jlong ptr) {
    return jstr(env, node(ptr).child_value());
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getParent(JNIEnv*, jobject, jlong ptr) {
    return handle(node(ptr).parent());
}

JNIEXPORT jstring JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getAttr(JNIEnv* env, jobject, jlong ptr, jstring name) {
    return jstr(env, node(ptr).attribute(str(env, name).c_str()).value());
}

JNIEXPORT jstring JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getNodeNameByPtr(JNIEnv* env, jobject, jlong ptr) {
    return jstr(env, node(ptr).name());
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_addNode(JNIEnv* env, jobject, jlong ptr, jstring name,
        jobjectArray names, jobjectArray values, jstring text) {
    pugi::xml_node child = node(ptr).append_child(str(env, name).c_str());
    if (!child) return 0;
    if (names != nullptr && values != nullptr) {
        jsize n = env->GetArrayLength(names);
        for (jsize i = 0; i < n; i++) {
            jstring k = static_cast<jstring>(env->GetObjectArrayElement(names, i));
            jstring v = static_cast<jstring>(env->GetObjectArrayElement(values, i));
            child.append_attribute(str(env, k).c_str()).set_value(str(env, v).c_str());
            env->DeleteLocalRef(k);
            env->DeleteLocalRef(v);
        }
    }
    std::string t = str(env, text);
    if (!t.empty()) child.text().set(t.c_str());
    return handle(child);
}

JNIEXPORT jboolean JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_addAttr(JNIEnv* env, jobject, jlong ptr, jstring name, jstring value) {
    pugi::xml_attribute a = node(ptr).append_attribute(str(env, name).c_str());
    return a && a.set_value(str(env, value).c_str()) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlongArray JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getAllChildJ(JNIEnv* env, jobject, jlong ptr) {
    std::vector<jlong> children;
    for (pugi::xml_node c = node(ptr).first_child(); c; c = c.next_sibling()) {
        if (c.type() == pugi::node_element) children.push_back(handle(c));
    }
    jlongArray result = env->NewLongArray(static_cast<jsize>(children.size()));
    if (!children.empty()) env->SetLongArrayRegion(result, 0, static_cast<jsize>(children.size()), children.data());
    return result;
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getFirstChildJ(JNIEnv*, jobject, jlong ptr) {
    return handle(node(ptr).first_child());
}

JNIEXPORT jlong JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_firstChildByNameJ(JNIEnv* env, jobject, jlong ptr, jstring name) {
    return handle(node(ptr).child(str(env, name).c_str()));
}

JNIEXPORT jobjectArray JNICALL Java_com_example_cgodawson_xml_XmlPugiElement_getAllAttrJ(JNIEnv* env, jobject, jlong ptr) {
    std::vector<const char*> parts;
    for (pugi::xml_attribute a = node(ptr).first_attribute(); a; a = a.next_attribute()) {
        parts.push_back(a.name());
        parts.push_back(a.value());
    }
    jobjectArray result = env->NewObjectArray(static_cast<jsize>(parts.size()), env->FindClass("java/lang/String"), nullptr);
    for (size_t i = 0; i < parts.size(); i++) {
        jstring s = jstr(env, parts[i]);
        env->SetObjectArrayElement(result, static_cast<jsize>(i), s);
        env->DeleteLocalRef(s);
    }
    return result;
}

}  // extern "C"
