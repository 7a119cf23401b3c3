/*
 * A plain data holder for one options row, read and written through its public fields with no
 * checks.
 */
package com.galsaza.view.dlg.dlg_options;

/**
 * One row of the speaker's options: its icon name, shown name, status (1 enabled, 2 shown but
 * inert, 3 hidden) and type, which says what a tap opens.
 */
public class DlgPopupOptionsItemBase {
    public String icon;
    public String name;
    public int status;
    public String type;
}
