/*
 * Names the four ability slots Q, W, E and R in declared order.
 */
package com.sytetor.lolreadyup.data.dto;

public enum Ability {
    Q_ABILITY,
    W_ABILITY,
    E_ABILITY,
    R_ABILITY
}
