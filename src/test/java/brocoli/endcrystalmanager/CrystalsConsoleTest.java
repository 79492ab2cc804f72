/*
 * Runs the EndCrystalManager plug-in from target/classes inside StandInServer, typing console
 * lines and checking what the /crystals command prints, what it saves to config.yml, and how the
 * simulated hit, spawn and wait lines turn out. Each call to console builds a fresh server over
 * the same folder, so a second call within one test starts from the config the first one saved.
 * Each test method gets its own folder, so it starts from the default config copied from the
 * plug-in's resources. Relative paths such as src/main/resources assume the project root is the
 * working directory.
 */
package brocoli.endcrystalmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Drives the plug-in, loaded from target/classes, through the stand-in server's console. */
class CrystalsConsoleTest {
  /**
   * JUnit injects a new empty folder for every test method; it serves as the server folder, so the
   * plug-in's config.yml lives under it.
   */
  @TempDir
  Path dir;

  /** Types the lines into the console; a line "edit <yaml>" instead writes config.yml by hand. */
  private String console(String... lines) throws Exception {
    StringWriter out = new StringWriter();
    StandInServer server = new StandInServer(dir.toFile(), new PrintWriter(out, true));
    // Loading already calls onEnable, so the enable message is printed and the default config file
    // exists before any line runs.
    server.load(new File("target/classes"));
    server.run(new BufferedReader(new StringReader(String.join("\n", lines))) {
      @Override
      public String readLine() throws IOException {
        String line = super.readLine();
        // run pulls lines one at a time, so an edit line takes effect only after every earlier
        // command has finished; consecutive edits are all written, and the server never sees a
        // line starting with edit.
        for (; line != null && line.startsWith("edit "); line = super.readLine()) {
          // The text after the five characters of the edit prefix replaces the whole file, e.g.
          // "edit EndCrystalPower: 42" leaves a file holding just "EndCrystalPower: 42".
          Files.writeString(configFile(), line.substring(5));
        }
        return line;
      }
    });
    // The output includes the disable message, because run calls onDisable after the last line.
    return out.toString();
  }

  private Path configFile() {
    return dir.resolve("plugins/EndCrystalManager/config.yml");
  }

  private String config() throws IOException {
    return Files.readString(configFile());
  }

  private static void assertPrinted(String out, String... expected) {
    for (String line : expected) {
      // Appending \n requires the text to end a printed line, though it may start mid-line;
      // println writes the system line separator, so these checks expect it to be \n.
      assertTrue(out.contains(line + "\n"), () -> "missing '" + line + "' in:\n" + out);
    }
  }

  @Test
  void enableWritesDefaultConfigAndStopDisables() throws Exception {
    // stop ends the run at once, so the info line never executes and only the enable and disable
    // lines appear.
    String out = console("stop", "crystals info");
    assertEquals("[EndCrystalManager] EndCrystalManager enabled. Author: ExampleAuthor\n[EndCrystalManager] EndCrystalManager disabled.\n", out);
    // The file must match the resource byte for byte, so neither enabling nor disabling rewrites
    // it.
    assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), config());
  }

  @Test
  void noOrUnknownSubcommandShowsHelp() throws Exception {
    // The server strips the leading slash, so both lines reach the plug-in: one with no subcommand
    // and one with an unknown subcommand.
    String out = console("crystals", "/crystals nope");
    // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the number
    // of occurrences, here two help headers.
    assertEquals(2, out.split("\\[EndCrystalManager\\] Commands:", -1).length - 1, out);
    assertPrinted(out, " /crystals power <0-100> - Set explosion power (default 6)");
  }

  @Test
  void reloadPicksUpHandEdit() throws Exception {
    // Splitting on the reload message leaves the two earlier infos in out[0] and the last info in
    // out[1]; the uppercase line shows that the command and the subcommand match regardless of
    // case.
    String[] out = console("crystals info", "edit EndCrystalPower: 42", "crystals info", "CRYSTALS RELOAD", "crystals info").split("Config reloaded.");
    // Both infos before the reload still show 6, so a hand edit has no effect until reload.
    assertEquals(2, out[0].split(" EndCrystalPower: 6\n", -1).length - 1, out[0]);
    assertPrinted(out[1], " EndCrystalPower: 42");
  }

  @Test
  void infoShowsVersionAndSettings() throws Exception {
    assertPrinted(console("crystals info"), "[EndCrystalManager] v1.0.0 by ExampleAuthor", " EndCrystal (explosions): true",
        " items-explode: true", " block-grief: true", " player-damage: true", " EndCrystalPower: 6",
        " auto-remove: disabled", " disabled-worlds: none");
  }

  @Test
  void onOffSwitchesWorldsAndAllWorlds() throws Exception {
    // World_The_End is accepted in any case and saved lowercased; off all_worlds sets EndCrystal
    // to false and leaves the per-world list as it was.
    String out = console("crystals off world_nether", "crystals off World_The_End", "crystals on world_nether", "crystals off all_worlds");
    assertPrinted(out, "[EndCrystalManager] End crystal explosions disabled in world 'world_nether'.",
        "[EndCrystalManager] End crystal explosions enabled in world 'world_nether'.",
        "[EndCrystalManager] End crystal explosions disabled in all worlds.");
    assertTrue(config().contains("EndCrystal: false") && config().contains("disabled-worlds:\n- world_the_end\n"), config());
    // Plain on re-enables all worlds and also empties the list, which SnakeYAML writes as [].
    assertPrinted(console("crystals on", "crystals info"), "[EndCrystalManager] End crystal explosions enabled in all worlds.", " disabled-worlds: none");
    assertTrue(config().contains("EndCrystal: true") && config().contains("disabled-worlds: []"), config());
  }

  @Test
  void autoRemoveIsSaved() throws Exception {
    assertPrinted(console("crystals autoremove on 60", "crystals info"),
        "[EndCrystalManager] Auto-remove enabled. Crystals will be removed after 60 seconds.", " auto-remove: enabled (60s)");
    assertTrue(config().contains("auto-remove:\n  enabled: true\n  after-seconds: 60\n"), config());
    assertPrinted(console("crystals autoremove off"), "[EndCrystalManager] Auto-remove disabled.");
    // Turning auto-remove off stores 300 seconds, not the 60 set before.
    assertTrue(config().contains("auto-remove:\n  enabled: false\n  after-seconds: 300\n"), config());
  }

  @Test
  void booleanOptionsAreSaved() throws Exception {
    // off, false and OFF all count as false; the final itemsexplode on overrides the OFF before
    // it.
    assertPrinted(console("crystals blockgrief off", "crystals playerdamage false", "crystals itemsexplode OFF", "crystals itemsexplode on"),
        "[EndCrystalManager] Block grief set to false.", "[EndCrystalManager] Player damage set to false.",
        "[EndCrystalManager] Items explode set to true.");
    assertTrue(config().contains("block-grief: false") && config().contains("player-damage: false") && config().contains("items-explode: true"), config());
  }

  @Test
  void powerIsSaved() throws Exception {
    assertPrinted(console("crystals power 10"), "[EndCrystalManager] End crystal explosion power set to 10.");
    assertTrue(config().contains("EndCrystalPower: 10"), config());
  }

  @Test
  void badArgumentsAreRefusedAndChangeNothing() throws Exception {
    String before = Files.readString(Path.of("src/main/resources/config.yml"));
    // Only the first off world_nether is valid; every other line is refused or changes nothing.
    String out = console("crystals off nowhere", "crystals on world", "crystals off world_nether", "crystals off world_nether",
        "crystals autoremove", "crystals autoremove maybe", "crystals autoremove on soon", "crystals autoremove on 0",
        "crystals blockgrief", "crystals power", "crystals power big", "crystals power 101", "crystals power -1");
    assertPrinted(out, "[EndCrystalManager] World 'nowhere' not found.",
        "[EndCrystalManager] End crystals were already enabled in 'world'.",
        "[EndCrystalManager] End crystals are already disabled in 'world_nether'.",
        "[EndCrystalManager] Usage: /crystals autoremove <on|off> [seconds]",
        "[EndCrystalManager] 'soon' is not a valid number of seconds.", "[EndCrystalManager] Seconds must be at least 1.",
        "[EndCrystalManager] Usage: /crystals blockgrief <on|off>", "[EndCrystalManager] Usage: /crystals power <number> (max 100)",
        "[EndCrystalManager] 'big' is not a valid number.", "[EndCrystalManager] Power must be between 0 and 100.");
    // A missing mode and maybe both print the autoremove usage, and 101 and -1 both print the
    // range message.
    assertEquals(2, out.split("Usage: /crystals autoremove", -1).length - 1, out);
    assertEquals(2, out.split("Power must be between", -1).length - 1, out);
    // The saved file must equal the resource with only the world list changed, which requires the
    // resource to be laid out the way SnakeYAML dumps it.
    assertEquals(before.replace("disabled-worlds: []", "disabled-worlds:\n- world_nether"), config());
  }

  @Test
  void tabCompletesSubcommandsAndArguments() throws Exception {
    // A trailing tab asks for completions; the server keeps the empty last word, so "crystals "
    // passes one empty argument and gets every subcommand.
    String out = console("crystals \t", "crystals Bl\t", "crystals off w\t", "crystals blockgrief \t", "crystals power 1\t",
        "crystals autoremove on \t", "crystals power 10 \t");
    // The text between the enable line and the disable line holds one line per request; power 1
    // keeps the suggestions starting with 1, and the final blank line is the empty answer for an
    // argument after power 10.
    assertEquals("""
        reload info on off autoremove blockgrief playerdamage itemsexplode power
        blockgrief
        world world_nether world_the_end
        on off
        10 100
        60 120 300 600

        """, out.substring(out.indexOf('\n') + 1, out.lastIndexOf("[EndCrystalManager]")));
  }

  @Test
  void explosionRadiusIsPowerClampedTo0Through100() throws Exception {
    // Each edit is followed by a reload before the next hit, so 150 must be clamped to 100 and -5
    // to 0.
    String out = console("hit world", "crystals power 20", "hit world", "edit EndCrystalPower: 150", "crystals reload", "hit world",
        "edit EndCrystalPower: -5", "crystals reload", "hit world");
    assertTrue(out.contains("Explosion radius 6.0: ") && out.contains("Explosion radius 20.0: ") && out.contains("Explosion radius 100.0: "), out);
    // At radius 0, no point satisfies the sphere test sum of squares below 0, so no block breaks.
    assertPrinted(out, "Explosion radius 0.0: 0 blocks broken, player hurt, item destroyed.");
  }

  @Test
  void noExplosionWhereDisabled() throws Exception {
    // Plain on also clears world_the_end from the list, so the last hit there explodes, and
    // nowhere matches none of the three worlds.
    String out = console("crystals off world_the_end", "hit world_the_end", "hit world", "crystals off", "hit world", "crystals on", "hit world_the_end", "hit nowhere");
    assertEquals(2, out.split("Explosion radius 6.0", -1).length - 1, out);
    assertEquals(2, out.split("The end crystal did not explode.", -1).length - 1, out);
    assertTrue(out.indexOf("did not explode") < out.indexOf("Explosion radius"), out);
    assertPrinted(out, "No world 'nowhere'.");
  }

  @Test
  void blockGriefOffBreaksNoBlock() throws Exception {
    String out = console("hit world", "crystals blockgrief off", "hit world");
    // (?s) lets .* span newlines; the first hit must break at least one block.
    assertTrue(out.matches("(?s).*Explosion radius 6\\.0: [1-9]\\d* blocks broken.*"), out);
    assertPrinted(out, "Explosion radius 6.0: 0 blocks broken, player hurt, item destroyed.");
  }

  @Test
  void damageOptionsSpareOnlyTheirEntity() throws Exception {
    String out = console("crystals blockgrief off", "hit world", "crystals playerdamage off", "hit world",
        "crystals playerdamage on", "crystals itemsexplode off", "hit world");
    assertPrinted(out, "Explosion radius 6.0: 0 blocks broken, player hurt, item destroyed.",
        "Explosion radius 6.0: 0 blocks broken, player unharmed, item destroyed.",
        "Explosion radius 6.0: 0 blocks broken, player hurt, item kept.");
  }

  @Test
  void autoRemoveRemovesCrystalsThatLivedLongEnough() throws Exception {
    // Each wait runs 20 ticks per second; after one second both crystals remain, after two they
    // are gone, and with auto-remove off a new crystal survives ten seconds.
    String out = console("crystals autoremove on 2", "spawn world", "spawn world_the_end", "wait 1", "wait 1",
        "crystals autoremove off", "spawn world", "wait 10", "spawn nowhere");
    assertPrinted(out, "Spawned an end crystal in 'world_the_end'.", "2 end crystals left.", "0 end crystals left.",
        "1 end crystals left.", "No world 'nowhere'.");
  }
}
