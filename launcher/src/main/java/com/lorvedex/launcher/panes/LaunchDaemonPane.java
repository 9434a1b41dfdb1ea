package com.lorvedex.launcher.panes;

/**
 * Shown while the helper daemon is copied to the device and started.
 */
public class LaunchDaemonPane extends javax.swing.JPanel {

    /**
     * Creates new form LaunchDaemonPane
     */
    public LaunchDaemonPane() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelHeading = new javax.swing.JLabel();

        jLabelHeading.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20)); // NOI18N
        jLabelHeading.setText("Launching the service...");
        add(jLabelHeading);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelHeading;
    // End of variables declaration//GEN-END:variables
}
