// Replacement for net.rithms.riot.api.ApiConfig of the Riot API client library (riot-api-java),
// written for this project from the app's calls: holds the API key.
package net.rithms.riot.api;

public class ApiConfig {
    private String key;

    public String getKey() {
        return key;
    }

    public ApiConfig setKey(String key) {
        this.key = key;
        return this;
    }
}
