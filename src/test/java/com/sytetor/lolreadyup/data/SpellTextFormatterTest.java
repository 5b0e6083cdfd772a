/*
 * Checks how SpellTextFormatter turns champion spell data into display text. formatTooltip fills
 * {{ eN }} and {{ aN }} placeholders from effectBurn and vars. formatResource fills the resource
 * line from costBurn and effectBurn, and stripHtml reduces markup to plain text.
 */
package com.sytetor.lolreadyup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.rithms.riot.api.endpoints.static_data.dto.ChampionSpell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpellTextFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A spell as the data set writes one (single quotes for double). */
    private static ChampionSpell spell(String json) throws Exception {
        // Because every single quote becomes a double quote, a fixture cannot contain an
        // apostrophe in its text.
        return new ObjectMapper().readValue(json.replace('\'', '"'), ChampionSpell.class);
    }

    @Test
    public void tooltipFillsEffectsAndScalingsLabelledByWhatTheyScaleWith() throws Exception {
        // e1 reads effectBurn[1], so index 0 is null. Each a-coefficient is multiplied by 100,
        // joined with a slash when there are several, and labelled by its link: 1.05 and 1.1 give
        // "105/110% Attack damage".
        assertEquals("Deals 80/115 (+80% Ability power), 1.5 (+105/110% Attack damage) (+35% Bonus Attack damage).",
                SpellTextFormatter.formatTooltip(context, spell("{'tooltip':'Deals {{ e1 }} (+{{ a1 }}), {{ e2 }} "
                        + "(+{{ a2 }}) (+{{ a3 }}).','effectBurn':[null,'80/115','1.5'],'vars':["
                        + "{'link':'spelldamage','coeff':[0.8],'key':'a1'},{'link':'attackdamage','coeff':[1.05,1.1],'key':'a2'},"
                        + "{'link':'bonusattackdamage','coeff':[0.35],'key':'a3'}]}")));
        // other links and none give bare numbers; placeholders left without a value go
        assertEquals("100, 20, 25/30% end", SpellTextFormatter.formatTooltip(context, spell("{'tooltip':"
                + "'{{ a1 }}, {{ a2 }}, {{ a3 }}% end{{ f1 }}{{ e1 }}','vars':[{'link':'@dynamic.attackdamage','coeff':[1.0],"
                + "'key':'a1'},{'link':'bonushealth','coeff':[0.2],'key':'a2'},{'coeff':[0.25,0.3],'key':'a3'}]}")));
        // A spell without a tooltip gives an empty string, not null. The next case needs rounding,
        // because in double arithmetic 0.29 times 100 is 28.999999999999996 and 0.57 times 100 is
        // 56.99999999999999.
        assertEquals("", SpellTextFormatter.formatTooltip(context, spell("{'name':'Passive only'}")));
        // scalings whose value times 100 falls just below the whole number
        assertEquals("29/57% Ability power", SpellTextFormatter.formatTooltip(context, spell("{'tooltip':'{{ a1 }}',"
                + "'vars':[{'link':'spelldamage','coeff':[0.29,0.57],'key':'a1'}]}")));
    }

    @Test
    public void costFillsCostAndEffectsAndHtmlBecomesPlainText() throws Exception {
        assertEquals("50/60 Mana", SpellTextFormatter.formatResource(spell("{'resource':'{{ cost }} Mana','costBurn':'50/60'}")));
        // When costBurn is "0" the line takes its number from effectBurn through e1.
        assertEquals("20 Mana per Rocket", SpellTextFormatter.formatResource(
                spell("{'resource':'{{ e1 }} Mana per Rocket','costBurn':'0','effectBurn':[null,'20']}")));
        assertEquals("", SpellTextFormatter.formatResource(spell("{'costType':'NoCost'}")));
        // <br> becomes a newline, other tags are dropped while their text is kept, and null input
        // gives null.
        assertEquals("Deals 80 damage.\nRefunds mana.",
                SpellTextFormatter.stripHtml("Deals <span class=\"color99FF99\">80</span> damage.<br>Refunds <b>mana</b>."));
        assertNull(SpellTextFormatter.stripHtml(null));
    }
}
