/*
 * String constants naming each event kind, plus the action field that one event carries; observers
 * tell events apart by comparing action with these constants.
 */
package com.galsaza.model.rightfrag_obervable;

public class RightFragEvent {
    public static final String Action_Device_Added = "Action_Device_Added";
    public static final String Action_Device_Removed = "Action_Device_Removed";
    /**
     * The double underscore is part of both the name and the value.
     */
    public static final String Action_Device__Update_Status = "Action_Device__Update_Status";

    public static final String Action_Slave_Added = "Action_Slave_Added";
    public static final String Action_Slave_Removed = "Action_Slave_Removed";
    /**
     * Its value lacks the Action_ prefix the other constants share, so compare against the
     * constant rather than a built string.
     */
    public static final String Action_Update_Firmware_Fabriq = "Update_Firmware_Fabriq";
    
	public static final String Action_Update_DragUI_All = "Action_Update_DragUI_All";
    public static final String Action_Update_DragUI_Volume = "Action_Update_DragUI_Volume";
    public static final String Action_Update_DragUI_Group_Volume = "Action_Update_DragUI_Group_Volume";
    public static final String Action_Update_DragUI_Version = "Action_Update_DragUI_Version";
    public static final String Action_Update_DragUI_Channel = "Action_Update_DragUI_Channel";
    public static final String Action_Update_DragUI_AlbumCover = "Action_Update_DragUI_AlbumCover";
    public static final String Action_Update_DragUI_Slave_Removed = "Action_Update_DragUI_Slave_Removed";
    public static final String Action_Update_DragUI_Slave_Add = "Action_Update_DragUI_Slave_Add";
    
    /**
     * Stays empty until the sender assigns one of the constants above.
     */
    public String action = "";

    public RightFragEvent() {
    }
}
