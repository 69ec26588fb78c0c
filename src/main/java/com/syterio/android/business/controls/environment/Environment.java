/*
 * Holds the name of the current environment plus two lists of title/value entries, one for server
 * URLs and one for H5 URLs. The two lookup methods return the value of the first entry whose title
 * equals the current name, and throw NoSuchFieldException when none matches.
 */
package com.syterio.android.business.controls.environment;

import java.io.Serializable;
import java.util.ArrayList;

public class Environment implements Serializable {
    private ArrayList<EnvConfig> serverURLs = new ArrayList<>();
    private ArrayList<EnvConfig> serverH5URLs = new ArrayList<>();
    /**
     * Set by SaxEnvConfigXml from the Environment element and compared against entry titles by the
     * lookups.
     */
    private String currEnvironment = ""; // 当前环境

    public String getCurrEnvironment() {
        return currEnvironment;
    }

    public void setCurrEnvironment(String currEnvironment) {
        this.currEnvironment = currEnvironment;
    }

    public ArrayList<EnvConfig> getServerURLs() {
        return serverURLs;
    }

    public void setServerURLs(ArrayList<EnvConfig> serverURLs) {
        this.serverURLs = serverURLs;
    }

    public ArrayList<EnvConfig> getServerH5URLs() {
        return serverH5URLs;
    }

    public void setServerH5URLs(ArrayList<EnvConfig> serverH5URLs) {
        this.serverH5URLs = serverH5URLs;
    }


    /**
     * Scans in list order and skips null entries; with current "TEST" and entries DEV then TEST,
     * the TEST entry's value is returned.
     */
    public String getCurrServerURL() throws NoSuchFieldException{
        for(EnvConfig envConfig : this.serverURLs){
            if(envConfig != null && envConfig.configTitle.equals(this.currEnvironment)) {
                return envConfig.configValue;
            }
        }
        throw new NoSuchFieldException("No server URL found in environment:" + currEnvironment);
    }
    /**
     * Same lookup as getCurrServerURL, applied to the H5 list.
     */
    public String getCurrH5ServerURL() throws NoSuchFieldException{
        for(EnvConfig envConfig : this.serverH5URLs){
            if(envConfig.configTitle.equals(this.currEnvironment)) {
                return envConfig.configValue;
            }
        }
        throw new NoSuchFieldException("No server URL found in environment:" + currEnvironment);
    }

    @Override
    public String toString() {
        return super.toString();
    }




}
