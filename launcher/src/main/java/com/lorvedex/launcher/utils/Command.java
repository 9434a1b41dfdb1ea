package com.lorvedex.launcher.utils;

/**
 * A command line to run (null for a plain progress step), its description for the status pane,
 * and what the run printed on its output and error streams.
 */
public class Command {

    private final String[] mCommand;
    private final String mDesc;
    private String mIn;
    private String mErr;
    private boolean mError;

    public Command(String[] command, String desc) {
        mCommand = command;
        mDesc = desc;
    }

    public String[] getCommand() {
        return mCommand;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setIn(String in) {
        mIn = in;
    }

    public void setErr(String err) {
        mErr = err;
    }

    public void setError(boolean error) {
        mError = error;
    }
}
