/*
 * Holds, in a singleton, the HTMLCollection object of a JSON document, keyed by node path; each
 * node value maps language codes to HTML. One of the read methods must run before getNodeForPath,
 * which dereferences the stored object. getNodeHTML picks the HTML for ControllerApp's current
 * language and falls back to its default language.
 */
package com.prilano.systems.controller;

import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class NodeReader {
    private static NodeReader mInstance;
    private JSONObject mNodes;
    public static NodeReader getInstance() {
        if (mInstance == null) {
            mInstance = new NodeReader();
        }
        return mInstance;
    }
    /**
     * optJSONObject stores null when HTMLCollection is missing or is not an object.
     */
    public void readJson(JSONObject content) {
        mNodes = content.optJSONObject("HTMLCollection");
    }
    /**
     * Any failure, including a missing HTMLCollection, is caught and leaves the earlier mNodes in
     * place.
     */
    public void readJsonFromInputStream(InputStream jsonInputStream) {
        try {
            StringWriter writer = new StringWriter();
            IOUtils.copy(jsonInputStream, writer, "utf-8");
            String theString = writer.toString();
            if (theString != null){
                JSONObject jsonObj = new JSONObject(theString);
                mNodes = jsonObj.getJSONObject("HTMLCollection");
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getNodeForPath(String path) {
        return mNodes.optJSONObject(path);
    }

    public boolean nodeHasPreferredLanguage(JSONObject nodeHTMLBody){
        String targetLang = ControllerApp.getLenguajeActual();
        return nodeHTMLBody.has(targetLang);
    }
    /**
     * When the fallback language is also absent, optString yields an empty string.
     */
    public String getNodeHTML(JSONObject nodeHTMLBody) {
        String htmlOfNode = "";
        String targetLang = ControllerApp.getLenguajeActual();
        String fallbackLanguage = ControllerApp.getLenguajePorDefecto();
        if (nodeHTMLBody.has(targetLang)) {
            htmlOfNode = nodeHTMLBody.optString(targetLang);
        } else {
            htmlOfNode = nodeHTMLBody.optString(fallbackLanguage);
        }
        return htmlOfNode;
    }
}
