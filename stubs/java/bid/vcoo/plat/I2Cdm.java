/*
 * Stand-in for the board's display-controller library (bid.vcoo.plat), which ships as a binary
 * with the board. It reads the config file and records in the device log (the environment
 * variable BOARD_DEVICE_LOG, as the shell stand-ins in stubs/device do) that it was applied.
 */
package bid.vcoo.plat;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class I2Cdm {

    public static void set_cfg_file(String path) {
        String log = System.getenv().getOrDefault("BOARD_DEVICE_LOG", "/tmp/board-device.log");
        String line;
        try {
            line = "I2Cdm: set_cfg_file " + path + " (" + Files.readAllBytes(Paths.get(path)).length + " bytes)";
        } catch (IOException e) {
            line = "I2Cdm: set_cfg_file " + path + " failed: " + e;
        }
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
