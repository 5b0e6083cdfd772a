// Replacement for net.rithms.riot.constant.Platform of the Riot API client library (riot-api-java),
// written for this project from the app's calls: the game platforms, their short names and ids.
package net.rithms.riot.constant;

public enum Platform {
    BR("BR1", "br"),
    EUNE("EUN1", "eune"),
    EUW("EUW1", "euw"),
    JP("JP1", "jp"),
    KR("KR", "kr"),
    LAN("LA1", "lan"),
    LAS("LA2", "las"),
    NA("NA1", "na"),
    OCE("OC1", "oce"),
    RU("RU", "ru"),
    TR("TR1", "tr");

    private final String id;
    private final String name;

    Platform(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The platform id, e.g. "NA1", or null when there is none. */
    public static Platform getPlatformById(String id) {
        for (Platform platform : values()) {
            if (platform.id.equalsIgnoreCase(id)) {
                return platform;
            }
        }
        return null;
    }

    /** The short lower-case name, e.g. "na". */
    public String getName() {
        return name;
    }

    /** The platform id, e.g. "NA1". */
    @Override
    public String toString() {
        return id;
    }
}
