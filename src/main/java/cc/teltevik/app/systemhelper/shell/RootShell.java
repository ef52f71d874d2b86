package cc.teltevik.app.systemhelper.shell;

import cc.teltevik.lib.base.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootShell {

    public static class CommandResult {
        public CommandResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output == null ? null : output.trim();
            this.errorOutput = errorOutput == null ? null : errorOutput.trim();
        }
        public int exitCode;
        public String errorOutput;
        public String output;
    }

    /**
     * Runs a single command in a new shell process.
     *
     * @param command command string
     * @param isRoot selects which shell is started
     * @return result message {@link CommandResult}
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[] { command }, isRoot, true);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        return execCommand(commands, isRoot, true);
    }

    /**
     * Writes the commands to a new shell process and waits for it to exit.
     *
     * @param commands command array string
     * @param isRoot selects which shell is started
     * @param isOutput flag : collect standard and error output
     * @return result message {@link CommandResult}
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isOutput) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        DataOutputStream os = null;
        StringBuilder output = null;
        StringBuilder error = null;
        BufferedReader outputStream = null, errorStream = null;
        try {
            String sh = isRoot ? "su" : "sh";
            process = Runtime.getRuntime().exec(sh);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            os.writeBytes("exit\n");
            os.flush();
            if (isOutput) {
                output = new StringBuilder();
                error = new StringBuilder();
                outputStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // Both pipes are read while the shell runs, the error output on its own thread, so
                // a full pipe never blocks the shell before it exits.
                Thread errorReader = readLines(errorStream, error);
                String s;
                while ((s = outputStream.readLine()) != null) {
                    output.append(s).append("\n");
                }
                errorReader.join();
            }
            result = process.waitFor();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            try {
                if (os != null) { os.close(); }
                if (outputStream != null) { outputStream.close(); }
                if (errorStream != null) { errorStream.close(); }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) { process.destroy(); }
        }
        return new CommandResult(result, output == null ? null : output.toString(), error == null ? null : error.toString());
    }

    private static Thread readLines(final BufferedReader reader, final StringBuilder text) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String s;
                    while ((s = reader.readLine()) != null) {
                        text.append(s).append("\n");
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        });
        thread.start();
        return thread;
    }
}
