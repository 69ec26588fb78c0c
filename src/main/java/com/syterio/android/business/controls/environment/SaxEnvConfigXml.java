/*
 * SAX handler that builds an Environment from the layout EnvConfigLoader writes. startElement
 * records the open tag and the enclosing section, starting a fresh list for each ServerURL or
 * ServerH5URL section. characters adds text either to the current environment name or to an entry
 * being built. endElement adds finished entries to the section's list and hands each closed
 * section to the Environment. Because tagName is cleared at every end tag, whitespace between
 * elements is ignored.
 */
package com.syterio.android.business.controls.environment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxEnvConfigXml extends DefaultHandler {

    /**
     * Accumulated across calls, since SAX may split one text node over several characters calls.
     */
    private String currEnvironment;
    private Environment environment;
    /**
     * Entry for the open entry tag; null between entries.
     */
    private EnvConfig tempEnvConfig;
    private String tagName; // 记录正在解析的节点
    private String parentTagName; // 记录正在解析的父节点

    private ArrayList<EnvConfig> serverURLs;
    private ArrayList<EnvConfig> serverH5URLs;

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public void startDocument() throws SAXException {
        this.environment = new Environment();
    }

    @Override
    public void characters(char[] ch, int start, int length)throws SAXException {
        // 获取当前节点的内容
        if (tagName != null) {
            // Only DEV, TEST, PRE and PRD become entries, the first call building a new
            // tempEnvConfig and later calls for the same tag appending to its value; text of any
            // other child tag is dropped.
            String data = new String(ch, start, length);
            if(tagName.equals("Environment")){
                // Chunks are joined in order, so "TE" followed by "ST" gives "TEST".
                currEnvironment = currEnvironment == null ? data : currEnvironment + data;
            }else if (tempEnvConfig != null && tagName.equals(tempEnvConfig.configTitle)){
                tempEnvConfig.configValue += data;
            }else if (tagName.equals("DEV")){
                tempEnvConfig = new EnvConfig();
                tempEnvConfig.configTitle = "DEV";
                tempEnvConfig.configValue = data;
            }else if (tagName.equals("TEST")){
                tempEnvConfig = new EnvConfig();
                tempEnvConfig.configTitle = "TEST";
                tempEnvConfig.configValue = data;
            }else if (tagName.equals("PRE")){
                tempEnvConfig = new EnvConfig();
                tempEnvConfig.configTitle = "PRE";
                tempEnvConfig.configValue = data;
            }else if (tagName.equals("PRD")){
                tempEnvConfig = new EnvConfig();
                tempEnvConfig.configTitle = "PRD";
                tempEnvConfig.configValue = data;
            }

        }
    }

    /**
     * A repeated section tag starts a new list, and entries collected before it are handed to the
     * Environment only if that earlier section was closed.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("Environment")) {
            parentTagName = localName;
        } else if (localName.equals("ServerURL")) {
            serverURLs = new ArrayList<>();
            parentTagName = localName;
        } else if (localName.equals("ServerH5URL")) {
            serverH5URLs = new ArrayList<>();
            parentTagName = localName;
        }
        // Set for every element so characters knows which tag its text belongs to.
        tagName = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("Environment")) {
            // Passes the text gathered by characters; with no text inside the tag, this passes
            // null.
            environment.setCurrEnvironment(currEnvironment);
            parentTagName = null;
        }else if (localName.equals("ServerURL")) {
            environment.setServerURLs(serverURLs);
            parentTagName = null;
        }else if (localName.equals("ServerH5URL")) {
            environment.setServerH5URLs(serverH5URLs);
            parentTagName = null;
        } else {
            // Closing an entry tag inside ServerURL or ServerH5URL adds the entry built in
            // characters() to that section, once; a tag that built none adds nothing.
            if (parentTagName != null && tempEnvConfig != null) {
                if (parentTagName.equals("ServerURL")) {
                    serverURLs.add(tempEnvConfig);
                }else if (parentTagName.equals("ServerH5URL")) {
                    serverH5URLs.add(tempEnvConfig);
                }
            }
            // Cleared after each entry so the next tag with the same title builds a new entry
            // instead of appending to this one.
            tempEnvConfig = null;
        }
        // Newlines after a closing tag arrive with no tag open and are dropped by characters.
        tagName = null;
    }
}
