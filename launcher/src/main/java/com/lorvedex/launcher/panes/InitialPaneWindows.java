package com.lorvedex.launcher.panes;

import java.awt.event.ActionListener;

/**
 * First card of the driver route: the user tells whether the ADB driver is already installed.
 * The frame tells the buttons apart by the opening of their action commands.
 */
public class InitialPaneWindows extends javax.swing.JPanel {

    /**
     * Creates new form InitialPaneWindows
     */
    public InitialPaneWindows() {
        initComponents();
    }

    public void addActionListener(ActionListener listener) {
        jButtonHaveAdb.addActionListener(listener);
        jButtonNoAdb.addActionListener(listener);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelLogo = new javax.swing.JLabel();
        jButtonHaveAdb = new javax.swing.JButton();
        jButtonNoAdb = new javax.swing.JButton();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/gblogo.png"))); // NOI18N
        add(jLabelLogo);

        jButtonHaveAdb.setText("I have ADB drivers installed");
        add(jButtonHaveAdb);

        jButtonNoAdb.setText("I have no ADB drivers");
        add(jButtonNoAdb);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonHaveAdb;
    private javax.swing.JButton jButtonNoAdb;
    private javax.swing.JLabel jLabelLogo;
    // End of variables declaration//GEN-END:variables
}
