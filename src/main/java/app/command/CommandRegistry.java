/*
 * Holds the command list for the configured satellite type. It loads one raw JSON resource of
 * shared commands plus at most one device-specific file, and wraps each JSON object in a
 * CommandItem. Callers search that list by typed input, either for commands the input can still
 * start or for the digits that may come next. It is reached through one lazily created instance.
 */
package app.command;

import android.content.res.Resources;

import com.toro.lynxhandheld.AppDelegate;
import com.toro.lynxhandheld.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.CommandItem;

public class CommandRegistry {

    private List<CommandItem> commands;

    enum DeviceType {
        NotSet, OSMAC, LTCPlus, VP, GDC, GDC_R, GDC_AC, GACR, LSH_LSM, FUSION;

        /**
         * Codes not listed here, such as 5, map to NotSet, which loads only the common commands.
         */
        public static DeviceType fromCode(int code) {
            switch (code) {
                case 0: return NotSet;
                case 2: return OSMAC;
                case 7: return LTCPlus;
                case 8: return VP;
                case 9: return GDC;
                case 10: return GDC_R;
                case 11: return GDC_AC;
                case 12: return GACR;
                case 13: return LSH_LSM;
                case 100: return FUSION;
                default: return NotSet;
            }
        }
    }

    /**
     * Reads the whole resource into a buffer sized by available() and parses it as a JSON array,
     * one CommandItem per element.
     */
    private List<CommandItem> loadRawCommands(int rawId) {
        Resources res = AppDelegate.getContext().getResources();
        InputStream is = res.openRawResource(rawId);
        byte[] b = new byte[0];
        try {
            b = new byte[is.available()];
            is.read(b);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray arr = JsonUtils.parseArray(new String(b));
        List<CommandItem> commands = new ArrayList<CommandItem>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject item = JsonUtils.getObjectAt(arr, i);
            commands.add(new CommandItem(item));
        }
        return commands;
    }

    // Static Accessors

    private static CommandRegistry instance = null;

    /**
     * The first call builds the instance, which loads commands using the satellite type stored at
     * that moment.
     */
    public static CommandRegistry getInstance() {
        if (instance == null) instance = new CommandRegistry();
        return instance;
    }

    private CommandRegistry() {
        loadCommands();
    }

    /**
     * Inputs shorter than two characters give null rather than an empty list. Longer inputs keep
     * the commands whose pattern, bounded to the input's length, accepts the text after its first
     * character.
     */
    public List<CommandItem> filterByInput(String str) {
        if (str.length() < 2) return null;
        List<CommandItem> rv = new ArrayList<CommandItem>(commands.size());
        for (CommandItem c: commands) {
            if (c.matchesInput(str)) rv.add(c);
        }
        return rv;
    }

    /**
     * Sorts the shared list in place and returns that same list, so the new order also applies to
     * later filters and searches.
     */
    public List<CommandItem> sortByCode() {
        Collections.sort(commands, new CommandItem.ByCodeComparator());
        return commands;
    }

    public List<CommandItem> sortByDescription() {
        Collections.sort(commands, new CommandItem.ByDescriptionComparator());
        return commands;
    }

    /**
     * Tests the full command pattern, so only complete codes match. A null subset returns null.
     */
    public CommandItem findFirstMatch(String str, List<CommandItem> subset) {
        if (subset != null) for (CommandItem c: subset) {
            if (c.matchesCode(str)) return c;
        }
        return null;
    }

    /**
     * An empty input gives an empty list, and a null subset searches every command. Each command
     * gets the digits collected so far as its ignore list, so no digit appears twice in the
     * result.
     */
    public List<Integer> collectMatches(String input, List<CommandItem> subset) {
        if (input.length() < 1) return new ArrayList<Integer>();
        List<CommandItem> search = subset;
        if (subset == null) search = commands;
        List<Integer> rv = new ArrayList<Integer>(10);
        for (CommandItem c: search) {
            rv.addAll(c.findMatchingDigits(input, rv));
        }
        return rv;
    }

    public void loadCommands() {
        // Collect Valid Commands for selected Device Type

        ArrayList<CommandItem> cmds = new ArrayList<CommandItem>();

        // Always Included
        cmds.addAll(loadRawCommands(R.raw.common_commands));

        // LTCPlus and VP both load vp_commands. NotSet and unknown codes add nothing beyond the
        // common set.
        DeviceType deviceType = DeviceType.fromCode(AppPrefs.getSatelliteType());

        if (deviceType == DeviceType.OSMAC) cmds.addAll(loadRawCommands(R.raw.osmac_commands));
        else if (deviceType == DeviceType.LTCPlus) cmds.addAll(loadRawCommands(R.raw.vp_commands));
        else if (deviceType == DeviceType.VP) cmds.addAll(loadRawCommands(R.raw.vp_commands));
        else if (deviceType == DeviceType.GDC) cmds.addAll(loadRawCommands(R.raw.gdc_commands));
        else if (deviceType == DeviceType.GDC_R) cmds.addAll(loadRawCommands(R.raw.gdcr_commands));
        else if (deviceType == DeviceType.GDC_AC) cmds.addAll(loadRawCommands(R.raw.gdcac_commands));
        else if (deviceType == DeviceType.GACR) cmds.addAll(loadRawCommands(R.raw.gacr_commands));
        else if (deviceType == DeviceType.LSH_LSM) cmds.addAll(loadRawCommands(R.raw.lsh_lsm_commands));
        else if (deviceType == DeviceType.FUSION) cmds.addAll(loadRawCommands(R.raw.fusion_commands));

        // The field is replaced only after the full list is built, so calling this again after the
        // satellite type changes swaps in the new set in one step.
        commands = cmds;
    }
}
