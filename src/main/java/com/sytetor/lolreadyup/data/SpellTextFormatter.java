/*
 * Turns champion spell text into display text. stripHtml drops HTML tags, and the two format
 * methods replace {{ ... }} placeholders with the spell's values. formatTooltip also writes
 * scaling ratios as percentages with a stat label.
 */
package com.sytetor.lolreadyup.data;

import android.content.Context;

import com.sytetor.lolreadyup.R;

import net.rithms.riot.api.endpoints.static_data.dto.ChampionSpell;
import net.rithms.riot.api.endpoints.static_data.dto.SpellVars;

public class SpellTextFormatter {

    public static String stripHtml(String html) {
        String text = html;
        if(text != null) {
            // Line breaks become newlines before the general tag removal, which would otherwise
            // drop them with no break. A null input is returned as null.
            text = text.replace("<br>", "\n");
            text = text.replaceAll("<[^>]+>", "");
        }
        return text;
    }

    public static String formatResource(ChampionSpell spell) {
        String text;

        String originalText = spell.getResource();
        if(originalText == null) {
            return "";
        }

        // For example, "{{ cost }} Mana" with a cost of "60/65/70" gives "60/65/70 Mana". Effect
        // values fill "{{ e1 }}" onward from index 1, so index 0 is never used.
        text = originalText.replaceAll("\\{\\{ cost \\}\\}", spell.getCostBurn());
        if(spell.getEffectBurn() != null) {
            for (int i = 1; i < spell.getEffectBurn().size(); i++) {
                text = text.replaceAll(String.format("\\{\\{ e%d \\}\\}", i), spell.getEffectBurn().get(i));
            }
        }
        return text;
    }

    public static String formatTooltip(Context context, ChampionSpell spell) {
        String text;

        String originalText = spell.getTooltip();
        if (originalText == null) {
            return "";
        }

        text = originalText;

        // replace values
        if (spell.getEffectBurn() != null) {
            for (int i = 1; i < spell.getEffectBurn().size(); i++) {
                text = text.replaceAll(String.format("\\{\\{ e%d \\}\\}", i), spell.getEffectBurn().get(i));
            }
        }

        // replace scaled values
        if (spell.getVars() != null) {
            for (SpellVars var : spell.getVars()) {
                boolean percentage = false;
                String label = "";
                // The link picks the label, and only a known stat gets one. The percent sign is
                // added only together with a label, so other links print bare numbers.
                if (var.getLink() != null) {
                    if (var.getLink().equals("attackdamage")) {
                        percentage = true;
                        label = context.getString(R.string.attack_damage);
                    } else if (var.getLink().equals("bonusattackdamage")) {
                        percentage = true;
                        label = String.format("%s %s", context.getString(R.string.bonus), context.getString(R.string.attack_damage));
                    } else if (var.getLink().equals("spelldamage")) {
                        percentage = true;
                        label = context.getString(R.string.ability_power);
                    } else if (var.getLink().startsWith("@")) {
                        // references to other values get no label
                    } else {
                        percentage = true;
                    }
                }

                String coeffText = "";
                for (double coeff : var.getCoeff()) {
                    // Rounded to the nearest whole percent, so 0.29 gives 29 although 0.29 * 100
                    // is just below 29 in floating point.
                    coeffText += Math.round(coeff * 100) + "/";
                }
                // Drops the trailing slash. Coefficients 0.6 and 0.7 with link "spelldamage" give
                // "60/70%", then a space and the ability power label.
                coeffText = coeffText.substring(0, coeffText.length() - 1);
                if (!label.equals("")) {
                    if (percentage) {
                        coeffText += "%";
                    }
                    coeffText += " ";
                    coeffText += label;
                }

                text = text.replaceAll(String.format("\\{\\{ %s \\}\\}", var.getKey()), coeffText);
            }
        }

        // strip remaining
        text = text.replaceAll("\\{\\{ \\w\\d+ \\}\\}", "");

        // Before this return, leftover placeholders of one word character followed by digits, such
        // as "{{ e7 }}", have been removed, while others such as "{{ cost }}" stay.
        return text;
    }
}
