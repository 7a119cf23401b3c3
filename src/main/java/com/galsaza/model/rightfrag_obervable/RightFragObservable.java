/*
 * Shared broadcaster built on java.util.Observable that tells registered observers about device,
 * slave, drag UI and firmware changes. Each public method follows the same order: mark the object
 * changed, wrap a new RightFragEvent with the matching action in a MessageMenuRightFragObject,
 * attach a message, then call notifyObservers with that wrapper. Observers register through the
 * inherited addObserver on the single instance. They receive the wrapper as the update argument,
 * on the caller's thread.
 */
package com.galsaza.model.rightfrag_obervable;

public class RightFragObservable extends java.util.Observable {

	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static RightFragObservable instance;
	
	private RightFragObservable()
	{
		
	}
	
	/**
	 * Only the first call creates the instance; later calls return the same object, so observers
	 * added once keep getting events.
	 */
	public static RightFragObservable getInstance()
	{
		if(instance == null)
		{
			instance = new RightFragObservable();
		}
		
		return instance;
	}

	public void onSlaveAdded()
	{
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Slave_Added;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        // Each on... method attaches an empty string, since these events carry no data and only
        // the action tells observers what happened.
        msgObj.setMessage("");
        notifyObservers(msgObj);
	}
	
	public void onSlaveRemoved()
	{
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Slave_Removed;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage("");
        notifyObservers(msgObj);
	}

	public void onDeviceAdded()
	{
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Device_Added;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage("");
        notifyObservers(msgObj);
	}
	
	public void onDeviceRemoved()
	{
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Device_Removed;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage("");
        notifyObservers(msgObj);
	}
	
	public void onDeviceStatusUpdated()
	{
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Device__Update_Status;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage("");
        notifyObservers(msgObj);
	}
	
    /**
     * Each notify method instead attaches the caller's MessageDataItem, which observers read back
     * from the wrapper.
     */
    public void notifyDragUiAll( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_All;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }

    public void notifyDragUiVolume( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Volume;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }
    
    public void notifyDragUiVersion( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Version;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }

    public void notifyDragUiGroupVolume( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Group_Volume;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }
    
    public void notifyDragUiChannel( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Channel;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }

    /**
     * Same steps as the drag UI notifiers, but sends the firmware action constant.
     */
    public void notifyFirmwareUpdate( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_Firmware_Fabriq;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }
    
    public void notifyDragUiAlbumCover( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_AlbumCover;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }
    
    /**
     * Removal and addition each have two events: onSlaveRemoved and onSlaveAdded send the plain
     * slave actions with no data, while this method and notifyDragUiSlaveAdd send the drag UI
     * variants with an item, so an observer watching one action does not see the other.
     */
    public void notifyDragUiSlaveRemoved( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Slave_Removed;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }

    public void notifyDragUiSlaveAdd( MessageDataItem item )
    {
        setChanged();
        RightFragEvent cmd = new RightFragEvent();
        cmd.action = RightFragEvent.Action_Update_DragUI_Slave_Add;
        MessageMenuRightFragObject msgObj = new MessageMenuRightFragObject(cmd);
        msgObj.setMessage(item);
        notifyObservers(msgObj);
    }
}
