/*
 * Stand-in for the Epson ePOS2 SDK's printer status. The stand-in printer has no faults: it is
 * online with paper whenever it is connected.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final boolean connected;

    PrinterStatusInfo(boolean connected) {
        this.connected = connected;
    }

    public int getConnection() {
        return connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getOnline() {
        return connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaper() {
        return Printer.PAPER_OK;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    public int getPanelSwitch() {
        return Printer.SWITCH_OFF;
    }

    public int getErrorStatus() {
        return Printer.NO_ERR;
    }

    public int getAutoRecoverError() {
        return Printer.NO_ERR;
    }

    public int getBatteryLevel() {
        return Printer.BATTERY_LEVEL_6;
    }
}
