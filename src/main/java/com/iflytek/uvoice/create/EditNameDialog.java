/*
 * Dialog for editing a name. It opens with the given name and the cursor at its end, and OK hands
 * the edited text to a NameSelectListener. The clear button empties the field, and cancel
 * dismisses without notifying the listener. The views are looked up in onCreate, and name must be
 * non-null by then because its length places the cursor.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.base.utils.EditTextLimitFilter;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.ckvideoshow.R;

public class EditNameDialog extends BaseDialog implements View.OnClickListener{
	private View clearButton;
	private EditText nameEdit;
	private View okButton;
	private View cancelButton;
	
	private String name;
	private Context context;
	
	/**
	 * May be null, in which case OK only closes the dialog.
	 */
	private NameSelectListener listener;

	public EditNameDialog(Context context, String name, NameSelectListener listener) {
		super(context);
		
		this.context = context;
		this.name = name;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// The dialog closes only once the name is valid; an empty name shows a toast and the
			// dialog stays open.
			submitName();
		} else if (v == cancelButton) {
			dismiss();
		} else if (v == clearButton) {  
			nameEdit.setText("");
		}
	}
	
	private void submitName() {
		// Reads the text field rather than the name field, so the listener gets the edited text.
		// dismiss runs before the callback.
		String name = nameEdit.getText().toString();
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(context, "需要取个名字哦~", Toast.LENGTH_LONG).show();
			return;
		}

		dismiss();
		if (listener != null) {
			listener.onNameSelected(name);
		}
	}
	
	/**
	 * 取名对话框事件监听
	 */
	public interface NameSelectListener {
		/** 修改后的名称 */
		void onNameSelected(String name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework_editname_dialog);

		nameEdit = (EditText) findViewById(R.id.name_edit);
		// Limits input to between 3 and 25 per EditTextLimitFilter. The pattern is set, but the
		// filter is turned off just below.
		EditTextLimitFilter filter = new EditTextLimitFilter(nameEdit, getContext(), 3, 25);
		filter.setEnabled(false);
		filter.setPattern("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.-_!@#$%&*《》()（）]");
		nameEdit.setFilters(new InputFilter[] { filter });
		
		clearButton = findViewById(R.id.clear);
		okButton = findViewById(R.id.dlg_ok);
		cancelButton = findViewById(R.id.dlg_cancel);
		
		// All three buttons share this dialog's onClick, which tells them apart by identity.
		clearButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		nameEdit.setText(name);
		nameEdit.setSelection(name.length());
	}

}
