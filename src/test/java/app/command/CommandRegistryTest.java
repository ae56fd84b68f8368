package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.model.CommandItem;

@RunWith(RobolectricTestRunner.class)
public class CommandRegistryTest
{
    private static CommandRegistry load(int satelliteType)
    {
        // Set before loading, since loadCommands picks the command sets from the stored satellite
        // type.
        AppPrefs.setSatelliteType(satelliteType);
        // One shared registry is reloaded on each call, so a test sees only its last load.
        CommandRegistry registry = CommandRegistry.getInstance();
        registry.loadCommands();
        return registry;
    }

    private static CommandItem complete(CommandRegistry registry, String code)
    {
        // Filters by the input, then takes the first command that matches it whole; null when none
        // does.
        return registry.findFirstMatch(code, registry.filterByInput(code));
    }

    @Test
    public void satelliteTypePicksItsCommandSet()
    {
        // second digits of the type's own "*4" commands; 7 and 8 share the vp set
        int[] types = {2, 7, 8, 9, 10, 11, 12, 13, 100};
        String[] second = {"0", "1", "1", "2", "3", "4", "5", "6", "7"};
        for(int i = 0; i < types.length; i++)
        {
            CommandRegistry registry = load(types[i]);
            // The digits that may follow "*": 0 to 3 in every set, and 4 only when the type has
            // commands of its own.
            assertEquals("type " + types[i], Arrays.asList(0, 1, 2, 3, 4), registry.collectMatches("*", null));
            // The single digit after "*4" shows which set was loaded.
            assertEquals("type " + types[i], second[i], registry.collectMatches("*4", registry.filterByInput("*4")).get(0).toString());
        }
        // no type, or one that is not listed, has the common commands alone
        assertEquals(Arrays.asList(0, 1, 2, 3), load(0).collectMatches("*", null));
        // Type 5 is not listed, so it gets the same commands as type 0.
        assertEquals(Arrays.asList(0, 1, 2, 3), load(5).collectMatches("*", null));
    }

    @Test
    public void descriptionsUseTheirStringResource()
    {
        List<CommandItem> byDescription = load(0).sortByDescription();
        // Sorted by the text from the string resources, so "All Stations Off" comes first.
        assertEquals("All Stations Off", byDescription.get(0).getLocalizedDescription());
        assertEquals("Pump on/off", byDescription.get(1).getLocalizedDescription());
    }

    @Test
    public void expressionsMatchOnlyCompleteCodes()
    {
        CommandRegistry registry = load(11);
        // optional: with or without the minutes, never half of them
        assertNotNull(complete(registry, "*1012"));
        assertNull(complete(registry, "*10123"));
        assertNotNull(complete(registry, "*101230"));
        // or: one of its alternatives
        assertEquals(Arrays.asList(0, 1), registry.collectMatches("*2", registry.filterByInput("*2")));
        // multiple: one or more whole repetitions
        assertNull(complete(registry, "*3"));
        assertNotNull(complete(registry, "*3012345"));
        assertNull(complete(registry, "*30123"));
        // and: each part in turn
        assertEquals(Arrays.asList(1, 2, 3, 4), registry.collectMatches("*44012", registry.filterByInput("*44012")));
        assertNotNull(complete(registry, "*440124"));
        // optionalmultiple: none or whole repetitions
        registry = load(100);
        assertNotNull(complete(registry, "*47"));
        assertNull(complete(registry, "*4701"));
        assertNotNull(complete(registry, "*47012345"));
    }

    @Test
    public void jsonOfAnotherShapeGivesNoCommand() throws Exception
    {
        // a set whose top level is an object parses to null, as bad JSON does
        assertNull(JsonUtils.parseArray("{\"Code\": \"*9\"}"));
        // a command without expressions is built and matches no input
        CommandItem item = new CommandItem(new JSONObject("{\"Code\": \"*9\", \"Description\": \"Nine\"}"));
        assertFalse(item.matchesInput("*9"));
    }
}
