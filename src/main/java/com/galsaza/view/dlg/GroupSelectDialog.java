/*
 * Builds one check box per member at construction and binds each box to its member object, so
 * ticking writes straight into the list passed in and nothing needs committing. The name box
 * starts with the first member's group name, or with its device name when that is empty. Confirm
 * passes the same list and the trimmed name to the listener, which must dismiss; cancel only
 * dismisses.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.GroupMemberItem;

import java.util.List;

/**
 * Edits a speaker group: its name, and a check box for each speaker that may be in it (the first,
 * the group's own speaker, fixed). Confirm hands the edited members and name to the listener.
 */
public class GroupSelectDialog extends Dialog {

    /** Told the members, with their check marks as edited, and the group name. */
    public interface OnConfirmListener {
        void onConfirm(List<GroupMemberItem> members, String groupName);
    }

    /**
     * The caller's own list; its items change as boxes are ticked, even if the dialog is later
     * cancelled.
     */
    private final List<GroupMemberItem> members;
    private final EditText nameEdit;
    private OnConfirmListener listener;

    public GroupSelectDialog(Context context, final List<GroupMemberItem> members) {
        super(context);
        this.members = members;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_group_select);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        LinearLayout list = (LinearLayout) findViewById(R.id.vlist);
        // An empty list, or a first member without a device, leaves the name box blank.
        if (!members.isEmpty() && members.get(0).getDevice() != null) {
            DeviceItem owner = members.get(0).getDevice();
            // A non-empty group name wins; otherwise the device's Name is used.
            nameEdit.setText(owner.groupName != null && owner.groupName.length() > 0 ? owner.groupName : owner.Name);
        }
        for (final GroupMemberItem m : members) {
            CheckBox box = new CheckBox(context);
            DeviceItem d = m.getDevice();
            // A member without a device is labelled with its uuid.
            box.setText(d == null ? m.getUuid() : d.Name);
            box.setChecked(m.isChecked());
            // A member that is not selectable shows its mark but cannot be changed.
            box.setEnabled(m.isSelectable());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes through at once; the listener reads these marks on confirm.
                    m.setChecked(isChecked);
                }
            });
            list.addView(box);
        }
        ((Button) findViewById(R.id.vcancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only; ticks made before the tap stay in the members.
                dismiss();
            }
        });
        ((Button) findViewById(R.id.vconfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The name is trimmed, so an all-space name gives "". The dialog stays open
                    // until the listener dismisses it.
                    listener.onConfirm(GroupSelectDialog.this.members, nameEdit.getText().toString().trim());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
