// Replacement for the Stats DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion's base statistics (Data-Dragon's lower-case keys).
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class Stats implements Serializable {
    private static final long serialVersionUID = 1L;

    private double hp;
    private double hpregen;
    private double mp;
    private double mpregen;
    private double attackdamage;
    private double attackspeedoffset;
    private double armor;
    private double spellblock;
    private double attackrange;
    private double movespeed;

    public double getHp() {
        return hp;
    }

    public double getHpregen() {
        return hpregen;
    }

    public double getMp() {
        return mp;
    }

    public double getMpregen() {
        return mpregen;
    }

    public double getAttackdamage() {
        return attackdamage;
    }

    public double getAttackspeedoffset() {
        return attackspeedoffset;
    }

    public double getArmor() {
        return armor;
    }

    public double getSpellblock() {
        return spellblock;
    }

    public double getAttackrange() {
        return attackrange;
    }

    public double getMovespeed() {
        return movespeed;
    }
}
