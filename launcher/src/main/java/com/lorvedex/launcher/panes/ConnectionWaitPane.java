package com.lorvedex.launcher.panes;

/**
 * Driver route: shown while the launcher waits for the plugged-in device.
 */
public class ConnectionWaitPane extends javax.swing.JPanel {

    /**
     * Creates new form ConnectionWaitPane
     */
    public ConnectionWaitPane() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelHeading = new javax.swing.JLabel();

        jLabelHeading.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20)); // NOI18N
        jLabelHeading.setText("Waiting for the device...");
        add(jLabelHeading);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelHeading;
    // End of variables declaration//GEN-END:variables
}
