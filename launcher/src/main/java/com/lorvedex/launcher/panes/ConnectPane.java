package com.lorvedex.launcher.panes;

import java.awt.event.ActionListener;

/**
 * Driver route, after the install: the button is pressed once the device is plugged in.
 */
public class ConnectPane extends javax.swing.JPanel {

    /**
     * Creates new form ConnectPane
     */
    public ConnectPane() {
        initComponents();
    }

    public void addActionListener(ActionListener listener) {
        jButton1.addActionListener(listener);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelLogo = new javax.swing.JLabel();
        jLabelHeading = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/gblogo.png"))); // NOI18N
        add(jLabelLogo);

        jLabelHeading.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20)); // NOI18N
        jLabelHeading.setText("Please connect the Android Device");
        add(jLabelHeading);

        jButton1.setText("Device Connected");
        add(jButton1);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabelHeading;
    private javax.swing.JLabel jLabelLogo;
    // End of variables declaration//GEN-END:variables
}
