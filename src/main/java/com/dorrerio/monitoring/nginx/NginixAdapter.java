/*
 * Exposes the base model's prefix, separator and vector name joined into one string; the join runs
 * once at construction, so later base-model changes don't update it.
 */
package com.dorrerio.monitoring.nginx;

public class NginixAdapter implements NginxFutureInputModel {

    private String vectorNameWithPrefix;
    private final NginixBaseInputModel baseInputModel;

    public NginixAdapter(NginixBaseInputModel baseInputModel) {
        this.baseInputModel = baseInputModel;
        setProperties();
    }

    private void setProperties() {
        // Prefix "app", separator "." and name "web" give "app.web"; a null part appears as
        // "null".
        setVectorNameWithPrefix(baseInputModel.getVectorPrefix() + baseInputModel.getVectorSeparator() + baseInputModel.getVectorName());
    }

 
    @Override
    public String getVectorNameWithPrefix() {
        return vectorNameWithPrefix;
    }

    @Override
    public void setVectorNameWithPrefix(String vectorNameWithPrefix) {
        this.vectorNameWithPrefix = vectorNameWithPrefix;
    }
    
}
