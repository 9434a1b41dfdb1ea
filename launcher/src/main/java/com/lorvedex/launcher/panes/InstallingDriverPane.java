/*
 * Shows a fixed waiting screen while the ADB driver installs: a logo in the left column with a
 * heading, an indeterminate progress bar and a note to its right, all placed on a GridBagLayout.
 * The panel has no behaviour of its own. Its content is built once in the constructor and never
 * updated afterwards. Whatever adds and removes the panel decides how long it stays on screen.
 */
package com.lorvedex.launcher.panes;

public class InstallingDriverPane extends javax.swing.JPanel {

    /**
     * Creates new form InstallingDriverPane
     */
    public InstallingDriverPane() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        // Indeterminate mode animates without a progress value, so nothing has to report how far
        // the install has got.
        jProgressBar1.setIndeterminate(true);
        jProgressBar1.setMaximumSize(new java.awt.Dimension(600, 600));
        jProgressBar1.setMinimumSize(new java.awt.Dimension(600, 600));
        jProgressBar1.setOpaque(true);
        jProgressBar1.setPreferredSize(new java.awt.Dimension(600, 600));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // GridBagLayout adds ipadx and ipady to the component's minimum size, so the 600 by 600
        // minimum becomes 412 wide (600 - 188) and 24 high (600 - 576).
        gridBagConstraints.ipadx = -188;
        gridBagConstraints.ipady = -576;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(101, 53, 0, 0);
        add(jProgressBar1, gridBagConstraints);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("* When completed, the application will proceed");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 3 leaves row 2 empty as a gap, and spanning three columns lets the note run under
        // both the bar and the heading.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.ipadx = 140;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(53, 134, 0, 0);
        add(jLabel2, gridBagConstraints);

        // If the image is not on the classpath, getResource returns null and the ImageIcon
        // constructor throws NullPointerException, so the panel cannot be built without it.
        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/gblogo.png"))); // NOI18N
        jLabel3.setAlignmentY(0.0F);
        jLabel3.setIconTextGap(0);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning rows 0 to 2 keeps the logo beside the heading, the bar and the empty row below
        // the bar.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jLabel3, gridBagConstraints);

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 20)); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("Installing ADB Driver...Please wait");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 193;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 0, 0);
        add(jLabel4, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
}
