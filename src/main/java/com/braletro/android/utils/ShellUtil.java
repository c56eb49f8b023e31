/*
 * Starts one su or sh process and writes each command to its standard input as a line, followed by
 * exit. It then collects the output, the errors and the exit code into a CommandResult. The
 * single-command form wraps its command in a one-element list.
 */
package com.braletro.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in the board's shell: su when isRoot, else sh, fed through standard input.
 */
public class ShellUtil {

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(Collections.singletonList(command), isRoot);
    }

    /**
     * A null or empty list runs nothing and gives result -1.
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        if (commands == null || commands.isEmpty()) {
            return new CommandResult(-1, "", "");
        }
        try {
            // One shell runs every command, so a cd or a variable set by one command holds for the
            // ones after it.
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            // Closing the input after exit tells the shell that no more input comes.
            try (OutputStream os = process.getOutputStream()) {
                for (String command : commands) {
                    os.write((command + "\n").getBytes());
                }
                os.write("exit\n".getBytes());
            }
            // Standard output is read to its end before standard error, and the exit code is
            // awaited only after both.
            String successMsg = readLines(process.getInputStream());
            String errorMsg = readLines(process.getErrorStream());
            return new CommandResult(process.waitFor(), successMsg, errorMsg);
        } catch (IOException | InterruptedException e) {
            // If the shell can't start or the wait is interrupted, the result is -1 with the
            // exception's message as errorMsg.
            return new CommandResult(-1, "", e.getMessage());
        }
    }

    private static String readLines(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    public static class CommandResult {
        /** the shell's exit code */
        public int result;
        /** standard output's lines, joined with no line breaks */
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
