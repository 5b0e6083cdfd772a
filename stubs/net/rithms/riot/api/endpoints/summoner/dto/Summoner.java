// Replacement for the Summoner DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls. A plain bean: the app also caches it with Jackson.
package net.rithms.riot.api.endpoints.summoner.dto;

import java.io.Serializable;

public class Summoner implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String accountId;
    private String name;
    private int profileIconId;
    private int summonerLevel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProfileIconId() {
        return profileIconId;
    }

    public void setProfileIconId(int profileIconId) {
        this.profileIconId = profileIconId;
    }

    public int getSummonerLevel() {
        return summonerLevel;
    }

    public void setSummonerLevel(int summonerLevel) {
        this.summonerLevel = summonerLevel;
    }
}
