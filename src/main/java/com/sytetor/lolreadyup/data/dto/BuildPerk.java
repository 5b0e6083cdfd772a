/*
 * Holds a perk id with three further long values var1 to var3, all set once in the public
 * constructor and read through getters only.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;

public class BuildPerk implements Serializable {

    private long perkId;
    private long var1;
    private long var2;
    private long var3;

    // Jackson fills the fields through this one when saved builds are read back.
    private BuildPerk() {
    }

    /**
     * This is the only public way to set the fields, since the class has no setters.
     */
    public BuildPerk(long perkId, long var1, long var2, long var3) {
        this.perkId = perkId;
        this.var1 = var1;
        this.var2 = var2;
        this.var3 = var3;
    }

    public long getPerkId() {
        return perkId;
    }

    public long getVar1() {
        return var1;
    }

    public long getVar2() {
        return var2;
    }

    public long getVar3() {
        return var3;
    }
}
