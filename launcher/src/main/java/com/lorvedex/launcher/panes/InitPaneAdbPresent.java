package com.lorvedex.launcher.panes;

import java.awt.Color;

/**
 * The status pane that the whole ADB-present flow reports to: a title line, a line of text under
 * it, and a read-only field with the adb command that starts the service by hand, hidden until
 * setAdbCommand is called.
 */
public class InitPaneAdbPresent extends javax.swing.JPanel {

    public static final String ADB_COMMAND =
            "adb shell /data/local/tmp/daemonize -l /data/local/tmp/lock /data/local/tmp/gbhelperdaemon";

    private boolean mDriverInstalled;

    /**
     * Creates new form InitPaneAdbPresent
     */
    public InitPaneAdbPresent() {
        initComponents();
    }

    public void setStatus(String status) {
        jLabelStatus.setText(status);
    }

    public void setStatusColor(Color color) {
        jLabelStatus.setForeground(color);
    }

    public void setStatusText(String text) {
        jLabelStatusText.setText(text);
    }

    public void setStatusTextColor(Color color) {
        jLabelStatusText.setForeground(color);
    }

    public void setInstallDriver(boolean installed) {
        mDriverInstalled = installed;
    }

    public boolean isDriverInstalled() {
        return mDriverInstalled;
    }

    public void setAdbCommand() {
        jTextFieldAdbCommand.setVisible(true);
        revalidate();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelLogo = new javax.swing.JLabel();
        jLabelStatus = new javax.swing.JLabel();
        jLabelStatusText = new javax.swing.JLabel();
        jTextFieldAdbCommand = new javax.swing.JTextField();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/gblogo.png"))); // NOI18N
        add(jLabelLogo);

        jLabelStatus.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20)); // NOI18N
        jLabelStatus.setText("Looking for the ADB Server...");
        add(jLabelStatus);

        jLabelStatusText.setText(" ");
        add(jLabelStatusText);

        jTextFieldAdbCommand.setEditable(false);
        jTextFieldAdbCommand.setText(ADB_COMMAND);
        jTextFieldAdbCommand.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 30));
        jTextFieldAdbCommand.setVisible(false);
        add(jTextFieldAdbCommand);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelLogo;
    private javax.swing.JLabel jLabelStatus;
    private javax.swing.JLabel jLabelStatusText;
    private javax.swing.JTextField jTextFieldAdbCommand;
    // End of variables declaration//GEN-END:variables
}
